package com.torlavio.tv.Utils

import com.google.gson.reflect.TypeToken
import com.torlavio.tv.Category

// TypeToken para deserializar listas de categorías en parseJson
    class CategoryListToken : TypeToken<List<Category>>()
