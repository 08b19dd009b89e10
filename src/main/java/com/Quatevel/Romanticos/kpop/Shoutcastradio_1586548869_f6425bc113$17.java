package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548869_f6425bc113$17 implements Runnable
{
	final Shoutcastradio_1586548869_f6425bc113 outer;
	final AudioItem item;

	Shoutcastradio_1586548869_f6425bc113$17(final Shoutcastradio_1586548869_f6425bc113 this$0, final AudioItem item) {
		this.outer = this$0;
		this.item = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Shoutcastradio_1586548869_f6425bc113.access$5200(this.outer);
		Shoutcastradio_1586548869_f6425bc113.access$5400(this.outer);
		this.outer.infoTitle = item.title;
		this.outer.infoArtist = "";
		this.outer.infoYear = "";
		this.outer.infoGenre = "";
		this.outer.s_duration = "";
		this.outer.infoThemeSong = item.themeSong;
		Shoutcastradio_1586548869_f6425bc113.access$5000(this.outer);
		this.outer.b_inforMode = true;
		this.outer.showDialog(2);
	}
}
