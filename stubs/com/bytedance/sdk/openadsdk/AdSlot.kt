// Stand-in for the CSJ (Pangle) ad SDK's ad slot.
package com.bytedance.sdk.openadsdk

class AdSlot private constructor(val codeId: String) {
    class Builder {
        private var codeId = ""
        fun setCodeId(id: String) = apply { codeId = id }
        fun build() = AdSlot(codeId)
    }
}
