package com.garrilix.common.manager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** The app's list layout manager. */
open class XLinearLayoutManager(context: Context) : LinearLayoutManager(context)
