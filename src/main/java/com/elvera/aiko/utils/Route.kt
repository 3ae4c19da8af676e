package com.elvera.aiko.utils

//ROUTES

data class Route(

    var ts: Long,
    var lat:Float,
    var lng : Float,
    var speed: Float

)
