package com.torlavio.tv

import java.io.Serializable

/**
 * Every field defaults to an empty string, false or an empty list, so callers set only what they
 * know, and "absent" is an empty value rather than null. Serializable covers the whole object
 * graph, so any new field must be serializable too. temporada nests further Channel objects, so
 * serialization and data-class equality both walk every nested entry.
 */
data class Channel(
    val ico: String                     = "",
    val iconoHorizontal: String         = "",
    val iconpng: String                 = "",
    val info: String                    = "",
    val descripcion: String             = "",
    val name: String                    = "",
    val uri: String                     = "",
    val web: String                     = "",
    val tipo: String                    = "",
    val tipoContenido: String = "",
    val cookie: String                  = "",
    val xauth: String                   = "",
    val agente: String                  = "",
    val headers: String                 = "",
    val check: String = "",
    val cdn_url: String = "",
    val device_uuid: String = "",
    val token_now: String = "",
    val location_url: String = "",
    val drm_scheme: String = "",
    val drm_license_url: String        = "",
    val prot: String                    = "",
    /** Indica si el canal es un evento deportivo */
    val isEventoDeportivo: Boolean      = false,
    /** Si es evento deportivo: nombre de la liga */
    val liga: String                   = "",
    /** Si es evento deportivo: logo del equipo o participante A */
    val teamA_logo: String             = "",
    /** Si es evento deportivo: logo del equipo o participante B */
    val teamB_logo: String             = "",
    val origin: String                 = "",
    val referer: String                 = "",
    val user_agent: String                  = "",
    val temporada: List<Channel> = emptyList(),
    val epg_id: String                  = ""
): Serializable
