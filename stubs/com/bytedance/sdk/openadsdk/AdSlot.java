/* Stand-in for the Pangle (TouTiao/穿山甲) ad network SDK, which no registry serves; only what
   TouTiaoAdVideoPlugin calls. It serves one local rewarded video that plays to the end at once. */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

	String codeId;

	public static class Builder {
		private final AdSlot slot = new AdSlot();

		public Builder setCodeId(String codeId) {
			slot.codeId = codeId;
			return this;
		}

		public AdSlot build() {
			return slot;
		}
	}
}
