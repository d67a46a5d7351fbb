/*
 * A custom ImageView that plays an animated GIF as an android.graphics.Movie, decoded from a raw
 * resource, a stream or bytes downloaded over HTTP. A download runs on a worker thread: it reads
 * the whole response into memory, posts the decode back to the Handler's thread, saves a copy
 * under m_path, and then asks the Handler to redraw. onDraw takes each frame from the time since
 * the first draw, modulo the movie duration, and calls invalidate every time so the animation
 * keeps running. m_movieStartTime equal to 0 means "not started yet", and initGIF and dispose
 * reset it.
 */
package com.lorsanex.cloudread.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.lorsanex.cloudread.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GIFPlayer extends ImageView{
	public static final int REQUEST_LOAD_GIF = 0;
	
	private Context mContext;
	private Movie m_movie;
	private int m_duration;
	private long m_movieStartTime;
	private Boolean m_loadComplete = false;
	private float m_scale = 0;
	private Boolean m_pathChecked = false;

	private Handler mHandler;
	private String m_path;
	
	/**
	 * Clearing m_pathChecked makes the next saveGIF run the directory check again, this time for
	 * the new folder.
	 */
	public void setPath(String path) {
		m_path = path;
		m_pathChecked = false;
	}
	
	/**
	 * With append true the text is joined directly onto the current path, so the caller supplies
	 * any separator; for example "/x/" plus "gifs/" gives "/x/gifs/".
	 */
	public void setPath(String path, Boolean append) {
		setPath(append?(m_path + path):path);
	}
	
	public String getPath() {
		return m_path;
	}
	
	public GIFPlayer(Context context) {
		this(context, null);
		
	}
	
	/**
	 * The default save folder is the app-named subfolder of the public Pictures directory when
	 * external storage is mounted, and the internal files directory otherwise.
	 */
	public GIFPlayer(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			m_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/"
					+ context.getPackageName() + "/";
		} else {
			m_path = context.getFilesDir().getAbsolutePath() + "/";
		}
		
		TypedArray attrsNamedArray = context.obtainStyledAttributes(attrs, R.styleable.GIFPlayer);
		
		// If the gif attribute is absent the value is 0, and initGIF(int) ignores it.
		initGIF(attrsNamedArray.getResourceId(R.styleable.GIFPlayer_gif, 0));
		
		attrsNamedArray.recycle();

		/*后台线程加载完成后刷新界面*/
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case REQUEST_LOAD_GIF:
					invalidate();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
	}
	
	/**
	 * The decode is posted from inside httpTest before this message is sent, and both go to the
	 * same queue, so the redraw runs after m_movie is replaced.
	 */
	public void loadGIF(String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpTest(url);
				mHandler.sendEmptyMessage(REQUEST_LOAD_GIF);
			}
		}).start();
	}
	
    /**
     * Any failure, including a read error that streamToBytes wraps in RuntimeException, is caught
     * by the general catch and printed; no movie is set and nothing is saved.
     */
    protected void httpTest(String url) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            //创建链接
            URL gifUrl = new URL(url);
            connection = (HttpURLConnection) gifUrl.openConnection();
            //连接中
            connection.getContentLength();
            //返回数据
            inputStream = connection.getInputStream();
            //把数据变成一个byte[]
            final byte[] bytes = streamToBytes(inputStream);
            //加载GIF动画
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initGIF(bytes);
                }
            });
            //保存动画
            String filename = url.substring(url.length() - 10);
            saveGIF(bytes, filename);
            //关闭
            inputStream.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
	
	public void initGIF(int resourceId) {

		if(resourceId > 0) {
			m_movie = Movie.decodeStream(getResources().openRawResource(resourceId));
			m_movieStartTime = 0;
			
			invalidate();
		}
	}
	
	public void initGIF(InputStream stream) {
		if(stream != null) {
			m_movie = Movie.decodeStream(stream);
			m_movieStartTime = 0;
			
			invalidate();
		}
	}
	
	public void initGIF(byte[] bytes) {
		// An empty array is ignored and the current movie is kept.
		if(bytes.length > 0) {
			m_movie = Movie.decodeByteArray(bytes, 0, bytes.length);
			m_movieStartTime = 0;
			m_movie.duration();
			
			invalidate();
		}
	}
	
	/**
	 * Returns the file's Uri only when it wrote a new file; returns null when a file of that name
	 * already exists (it is never overwritten) or when writing fails.
	 */
	protected Uri saveGIF(byte[] bytes, String filename) {
		Uri uri = null;
		if(!m_pathChecked) {
			File file = new File(m_path);

			if (!file.exists()) {
				file.mkdirs();
			}
			m_pathChecked = true;
		}

		final File photo = new File(m_path + filename);
		if(!photo.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(photo);
				fos.write(bytes, 0, bytes.length);
				fos.close();
				//成功
				Log.d("success：", filename);
				uri = Uri.fromFile(photo);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {   //文件IO错误
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return uri;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);

		long now = SystemClock.uptimeMillis();
		
		if(m_movie != null) {
			// The scale is worked out once, on the first draw after a load. For example, a 400x300
			// canvas and a 200x100 movie give scaleX 2 and scaleY 3, so the scale is 2 and the
			// whole GIF fits.
			if (m_movieStartTime == 0)   // first time
			{
				m_movieStartTime = now;
				
				float scaleX = (float)canvas.getWidth() / m_movie.width();
				float scaleY = (float)canvas.getHeight() / m_movie.height();
				
				m_scale = Math.min(scaleX, scaleY);
			}
			
			int dur = m_movie.duration();
			if(dur > 0) {
				// The frame loops on the wall-clock offset; for example, 2500 ms elapsed with a
				// 1000 ms duration shows the frame at 500 ms.
				int relTime = (int)((now - m_movieStartTime) % dur);
				m_movie.setTime(relTime);
				
				canvas.scale(m_scale, m_scale);
				// The offsets are in scaled units and centre the movie: with a 400x300 view and a
				// scale of 2, x is (200-200)/2 = 0 and y is (150-100)/2 = 25, which is 50 pixels
				// on screen.
				m_movie.draw(canvas, (getWidth() / m_scale - m_movie.width()) / 2, (getHeight() / m_scale - m_movie.height()) / 2);
			}
		}
		
		// Invalidating on every draw keeps frames coming even when no movie is loaded.
		invalidate();
        super.onDraw(canvas);
	}
	
	public void dispose() {
		m_movie = null;
		m_duration = 0;
		m_movieStartTime = 0;
	}

	/**
	 * Reads until read returns -1 and buffers everything in memory, so the whole GIF must fit in
	 * the heap.
	 */
	private static byte[] streamToBytes(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return os.toByteArray();
	}

}
