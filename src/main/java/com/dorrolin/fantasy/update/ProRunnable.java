package com.dorrolin.fantasy.update;

/**
 * Moves the update percentage from spro to epro over sec seconds, one percent at a time.
 * setEpro(-1) stops it.
 */
public class ProRunnable implements Runnable {
	private volatile int m_spro = 0;
	private volatile int m_epro = 0;
	private volatile int m_sec = 0;

	public void setSpro(int spro) {
		m_spro = spro;
	}

	public void setEpro(int epro) {
		m_epro = epro;
	}

	public void setSec(int sec) {
		m_sec = sec;
	}

	@Override
	public void run() {
		int steps = Math.abs(m_epro - m_spro);
		int dir = m_epro > m_spro ? 1 : -1;
		long interval = steps > 0 ? m_sec * 1000L / steps : 0;
		for (int i = 0; i <= steps; i++) {
			if (m_epro < 0)
				return;
			UpdateEngineActivity.NotifyStep(m_spro + i * dir);
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
