package app.cart.listeners;

import android.os.RemoteException;

import e.f.b.d.a.b;
import e.f.b.d.a.c_2;

import jp.co.rentenor.crewmembersapp.activity.home.VideoDetailsFragment;

public class VideoDetailsListener implements c_2.b {

	public final VideoDetailsFragment fragment;
	public final String videoId;

	public VideoDetailsListener(VideoDetailsFragment fragment, String videoId) {
		this.fragment = fragment;
		this.videoId = videoId;
	}

	@Override
	public void a(c_2.c_3 state, b errorCode) {

	}

	@Override
	public void b(c_2.c_3 state, c_2 handler, boolean wasRestored) {
		// The handler is stored on both the fragment and its activity before any call is made on
		// it.
		fragment.adHandler = handler;
		fragment.getNanoActivity().videoHandler = handler;

		e.f.b.d.a.g.n_2 loadTarget = (e.f.b.d.a.g.n_2) fragment.adHandler;
		try {
			// Each step rethrows a RemoteException wrapped in k_2, so a failure skips the steps
			// after it.
			loadTarget.b.y(videoId, fragment.adType);
		} catch (RemoteException e) {
			throw new e.f.b.d.a.g.k_2(e);
		}

		e.f.b.d.a.g.n_2 optionTarget = (e.f.b.d.a.g.n_2) fragment.adHandler;
		try {
			optionTarget.b.q(1);
		} catch (RemoteException e) {
			throw new e.f.b.d.a.g.k_2(e);
		}

		c_2 current = fragment.adHandler;
		c_2.a listener = new c_2.a() {
		};
		e.f.b.d.a.g.n_2 listenerTarget = (e.f.b.d.a.g.n_2) current;
		try {
			listenerTarget.b.M(new e.f.b.d.a.g.m_2(listenerTarget, listener));
		} catch (RemoteException e) {
			throw new e.f.b.d.a.g.k_2(e);
		}
	}
}
