/*
 * Glide module whose one option makes Glide prefer ARGB_8888 when decoding bitmaps; it registers
 * no extra components.
 */
package com.Quatevel.Romanticos.kpop;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
	@Override
	public final void applyOptions(android.content.Context context, GlideBuilder builder) {
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public void registerComponents(android.content.Context context, com.bumptech.glide.Glide glide) {
	}
}
