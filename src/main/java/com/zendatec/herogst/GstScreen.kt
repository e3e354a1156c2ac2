package com.zendatec.herogst

// Schermate della sessione.
enum class GstScreen { ENROLL, LOGIN, MAIN }
