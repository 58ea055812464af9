/*
 * Runnable that finishes the activity hosting a PairedFragment; the fragment must still be
 * attached when it runs.
 */
package com.peldeza.clouddevice.sensortag;

final class FragmentFinishRunnable implements Runnable {
	final PairedFragment fragment;

	FragmentFinishRunnable(final PairedFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		this.fragment.getActivity().finish();
	}
}
