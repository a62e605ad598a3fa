package com.alravik.android.weather

import androidx.appcompat.app.AppCompatActivity

/** The weather screen, opened from the front's weather module. */
class ActivityWeather : AppCompatActivity()
