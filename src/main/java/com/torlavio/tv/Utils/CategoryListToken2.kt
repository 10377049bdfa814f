package com.torlavio.tv.Utils

import com.google.gson.reflect.TypeToken
import com.torlavio.tv.Category

// TypeToken para deserializar listas de categorías en parseJsonFile
    class CategoryListToken2 : TypeToken<List<Category>>()
