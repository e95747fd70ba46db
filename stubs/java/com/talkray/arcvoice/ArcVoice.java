// Stand-in for the ArcVoice voice-message SDK (not the real SDK): records PCM to a WAV-framed .tmf and a raw .pcm, plays it back, and moves files through the voice store of the update server stand-in.
package com.talkray.arcvoice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ArcVoice {
	public static String SERVER = "http://127.0.0.1:18098/voice/";
	private static final int RATE = 8000;
	private static final int MAX_BYTES = RATE * 2 * 60;
	private static final int HEADER = 44;
	private static ArcVoice sInstance;

	private String mUserId;
	private ArcMessagingEventHandler mMessaging;

	public interface AudioRecorderHandler {
		void onAudioPlaybackFinished(String filePath, boolean didFinishPlaying);

		void onAudioPlaybackFailed(String filePath, ArcError error);

		void onAudioRecordingStartSuccess(String filePath);

		void onAudioRecordingFailed(String filePath, ArcError error);
	}

	public static synchronized ArcVoice getInstance() {
		if (sInstance == null) {
			sInstance = new ArcVoice();
		}
		return sInstance;
	}

	public void register(Context context, String appId, String appCredentials, ArcRegion region, final String userId,
			final ArcVoiceEventHandler handler, String audioFileDirectory, ArcMessagingEventHandler messaging) {
		mUserId = userId;
		mMessaging = messaging;
		final boolean ok = context != null && userId != null && !userId.isEmpty() && new File(audioFileDirectory).isDirectory();
		new Thread() {
			@Override
			public void run() {
				if (ok) {
					handler.onRegister();
				} else {
					handler.onError(ArcError.REGISTER_FAILED);
				}
			}
		}.start();
	}

	public AudioRecorder getAudioRecorder(AudioRecorderHandler handler) {
		return new AudioRecorder(handler);
	}

	public void uploadArcAudioFile(final String path) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = SERVER + mUserId + "/" + System.currentTimeMillis() + "_" + new File(path).getName();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("PUT");
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					copy(new FileInputStream(path), out);
					int status = conn.getResponseCode();
					conn.disconnect();
					if (status / 100 != 2) {
						throw new Exception("HTTP " + status);
					}
					mMessaging.onAudioFileUploadSuccess(url, path);
				} catch (Exception e) {
					mMessaging.onAudioFileUploadFailure(path, ArcError.UPLOAD_FAILED);
				}
			}
		}.start();
	}

	public void downloadArcAudioFile(final String url, final String path) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() / 100 != 2) {
						throw new Exception("HTTP " + conn.getResponseCode());
					}
					copy(conn.getInputStream(), new FileOutputStream(path));
					conn.disconnect();
					mMessaging.onAudioFileDownloadSuccess(url, path);
				} catch (Exception e) {
					mMessaging.onAudioFileDownloadFailure(url, path, ArcError.DOWNLOAD_FAILED, e);
				}
			}
		}.start();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	public class AudioRecorder {
		private final AudioRecorderHandler mHandler;
		private volatile boolean mRecording;
		private volatile boolean mPlaying;
		private Thread mRecordThread;

		AudioRecorder(AudioRecorderHandler handler) {
			mHandler = handler;
		}

		public void startRecordingAudio(final String tmfPath, final String pcmPath) {
			stopRecordingAudio();
			final int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			final AudioRecord record;
			try {
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
				if (record.getState() != AudioRecord.STATE_INITIALIZED) {
					throw new IllegalStateException("AudioRecord not initialized");
				}
				record.startRecording();
			} catch (Exception e) {
				mHandler.onAudioRecordingFailed(tmfPath, ArcError.RECORDING_FAILED);
				return;
			}
			mRecording = true;
			mRecordThread = new Thread() {
				@Override
				public void run() {
					try {
						RandomAccessFile tmf = new RandomAccessFile(tmfPath, "rw");
						OutputStream pcm = new FileOutputStream(pcmPath);
						tmf.setLength(0);
						tmf.write(new byte[HEADER]);
						byte[] buf = new byte[2048];
						int total = 0;
						while (mRecording && total < MAX_BYTES) {
							int n = record.read(buf, 0, Math.min(buf.length, MAX_BYTES - total));
							if (n < 0) {
								break;
							}
							tmf.write(buf, 0, n);
							pcm.write(buf, 0, n);
							total += n;
						}
						record.stop();
						record.release();
						pcm.close();
						tmf.seek(0);
						tmf.write(wavHeader(total));
						tmf.close();
					} catch (Exception e) {
						mHandler.onAudioRecordingFailed(tmfPath, ArcError.RECORDING_FAILED);
					}
				}
			};
			mRecordThread.start();
			mHandler.onAudioRecordingStartSuccess(tmfPath);
		}

		public void stopRecordingAudio() {
			mRecording = false;
			if (mRecordThread != null) {
				try {
					mRecordThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mRecordThread = null;
			}
		}

		public void startPlayingAudioRecording(final String path) {
			mPlaying = true;
			new Thread() {
				@Override
				public void run() {
					AudioTrack track = null;
					try {
						InputStream in = new FileInputStream(path);
						ByteArrayOutputStream data = new ByteArrayOutputStream();
						copy(in, data);
						byte[] pcm = data.toByteArray();
						if (pcm.length < HEADER) {
							throw new IllegalArgumentException("not a voice file");
						}
						int size = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
						track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
								AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048), AudioTrack.MODE_STREAM);
						track.play();
						int off = HEADER;
						while (mPlaying && off < pcm.length) {
							int n = track.write(pcm, off, Math.min(2048, pcm.length - off));
							if (n <= 0) {
								break;
							}
							off += n;
						}
						boolean finished = off >= pcm.length;
						track.stop();
						track.release();
						mHandler.onAudioPlaybackFinished(path, finished);
					} catch (Exception e) {
						if (track != null) {
							track.release();
						}
						mHandler.onAudioPlaybackFailed(path, ArcError.PLAYBACK_FAILED);
					}
				}
			}.start();
		}

		public void stopPlayingAudioRecording() {
			mPlaying = false;
		}
	}

	private static byte[] wavHeader(int dataLen) {
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(HEADER).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(dataLen);
		return b.array();
	}
}
