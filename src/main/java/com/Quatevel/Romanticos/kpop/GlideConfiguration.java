package com.Quatevel.Romanticos.kpop;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
	@Override
	public final void a(f_2 builder) {
		// PREFER_ARGB_8888 uses 4 bytes per pixel, so a 100x100 bitmap takes 40,000 bytes.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
