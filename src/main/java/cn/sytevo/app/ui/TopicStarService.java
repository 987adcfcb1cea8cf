/*
 * The request runs on the HTTP client, and the image download runs on a plain thread. The
 * broadcast and stopSelf() for the download case are posted back through the handler. The history
 * file holds the stars whose images are kept on disk, newest last. dealWith reads it to skip a
 * star already saved, and saveToFile adds to it and trims it. Failure paths also call stopSelf(),
 * so the service does not stay running after a fetch.
 */
package cn.sytevo.app.ui;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.TopicStar;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.common.StringUtil;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Started service. It fetches the current topic star, downloads its image into the files
 * directory, and records the star in TOPIC_STAR_DAT. It then broadcasts "c.sytevo.topics.star"
 * with the star.
 */
public class TopicStarService extends Service {
	/**
	 * Stored through SytevoApplication readObject/saveObject as an ArrayList of TopicStar.
	 * saveToFile trims it back to three entries when it grows past that.
	 */
	static public final String TOPIC_STAR_DAT = "topicStar.dat";
	/**
	 * Created while the service instance is built on the main thread, so runnables posted from the
	 * download thread run on the main looper.
	 */
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startTask();
		// If the process is killed, the service restarts with the same intent.
		return START_REDELIVER_INTENT;
	}

	private void startTask() {
		HttpRestClient.get(ApiConfig.TOPICS_STAR, new HashMap<String, String>(),
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							final JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Only the success code goes on to parse "data"; any other code stops
							// the service without a broadcast.
							int code = response.getInt("code");
							if (code == ApiConfig.RESULTCODE_SUCESS) {
								String data = response.getString("data");
								Gson gson = new Gson();
								final TopicStar topicStar = gson.fromJson(
										data, TopicStar.class);
								// True means the star is already in the history, so nothing is
								// downloaded or broadcast.
								if (dealWith(topicStar)) {
									stopSelf();
									return;
								}
								if (topicStar == null
										|| StringUtil.isEmpty(topicStar
												.getImg_url())) {
									stopSelf();
									return;
								}
								Thread thread = new Thread() {
									public void run() {
										String filename = getFileName(topicStar
												.getImg_url());
										final boolean isOK = downloadFileappDir(
												topicStar.getImg_url(),
												filename);
										if (isOK) {
											// The star is recorded only after its image file is
											// written, so a history entry points to a file that
											// TopicStarActivity can load by the same name.
											saveToFile(topicStar);
											handler.post(new Runnable() {

												@Override
												public void run() {
													Intent intent = new Intent(
															"c.sytevo.topics.star");
													intent.putExtra("topicStar",
															topicStar);
													intent.putExtra("success",
															isOK);
													sendBroadcast(intent);
													stopSelf();
												}
											});
										} else {
											handler.post(new Runnable() {

												@Override
												public void run() {
													stopSelf();
												}
											});
										}
									};
								};
								thread.start();
							} else {
								stopSelf();
							}

						} catch (Exception e) {
							e.printStackTrace();
							stopSelf();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						System.out.println("onFailure");
						stopSelf();

					}

					@Override
					public void onFinish() {
						super.onFinish();
						System.out.println("onFinish");
					}
				});
	}

	@SuppressWarnings("unchecked")
	protected void saveToFile(TopicStar topicStar) {
		// A missing or unreadable history file falls through to a new empty list.
		ArrayList<TopicStar> saveList = null;
		try {
			saveList = (ArrayList<TopicStar>) SytevoApplication.getInstance()
					.readObject(TOPIC_STAR_DAT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (saveList == null) {
			saveList = new ArrayList<TopicStar>();
		}
		saveList.add(topicStar);
		// Only the oldest entry is evicted, together with its image file. With [A,B,C], adding D
		// gives four entries, so A's image is deleted and A is removed, leaving [B,C,D].
		if (saveList.size() > 3) {
			try {
				File fileDir = getFilesDir();
				String filePath = fileDir.getPath() + "/"
						+ getFileName(saveList.get(0).getImg_url());
				File file = new File(filePath);
				file.delete();
				saveList.remove(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SytevoApplication.getInstance().saveObject(saveList, TOPIC_STAR_DAT);
	}

	@SuppressWarnings("unchecked")
	protected boolean dealWith(TopicStar topicStar) {
		Serializable obj = SytevoApplication.getInstance().readObject(
				TOPIC_STAR_DAT);
		if (obj != null) {
			ArrayList<TopicStar> list = null;
			try {
				list = (ArrayList<TopicStar>) obj;
			} catch (Exception e) {
				e.printStackTrace();
				// 删除文件
				File file = getFileStreamPath(TOPIC_STAR_DAT);
				file.delete();
				return false;
			}
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId() == topicStar.getId()) {
					if (i != list.size() - 1) {
						TopicStar last = list.get(i);
						list.remove(i);
						list.add(last);
						SytevoApplication.getInstance().saveObject(list,
								TOPIC_STAR_DAT);
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Must match TopicStarActivity.getFileName, or the activity will look for a file this service
	 * never wrote.
	 */
	private String getFileName(String img_url) {
		if (StringUtil.isEmpty(img_url)) {
			return "none";
		}
		int index = img_url.lastIndexOf("/");
		if (index == -1) {
			return "none";
		}
		return img_url.substring(index + 1, img_url.length());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("TopicStarService onDestroy");
	}

	/**
	 * 下载图片并以JPEG保存到应用目录
	 */
	public boolean downloadFileappDir(String path, String filename) {
		try {
			URL url = new URL(path);
			InputStream inputStream = url.openStream();

			byte[] b = readInputStream(inputStream); // 读取图像byte数组

			// The image is decoded and then re-encoded as JPEG at quality 100, whatever its source
			// format or file name. If decoding fails, the resulting exception is caught and false
			// is returned.
			Bitmap btm = BitmapFactory.decodeByteArray(b, 0, b.length);
			File fileDir = getFilesDir();
			String filePath = fileDir.getPath() + "/" + filename;
			FileOutputStream outputStream = new FileOutputStream(filePath);
			btm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Reads in 4096-byte chunks until read() returns -1 and holds the whole content in memory. The
	 * finally block closes both streams even when a read throws.
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len = 0;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outSteam.write(buffer, 0, len);
			}
		} finally {
			outSteam.close();
			inStream.close();
		}
		return outSteam.toByteArray();
	}

}
