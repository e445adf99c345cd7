// Stand-in for the CSJ (Pangle) ad SDK's load error.
package com.bytedance.sdk.openadsdk

class CSJAdError(val code: Int, val msg: String)
