/*
 * Shows a shared screen on a GL texture and lays a drawing overlay over it for marks. Meeting
 * callbacks drive it: share data posts a main-thread task that pulls the latest decoded frame into
 * mShowFrame and pushes it to the texture, while mark start and stop show or hide the overlay,
 * take the current frame as its background and reset the mark list. The overlay is laid out at the
 * frame's aspect ratio and stores touch points in frame pixels by dividing by mShowScale. Each
 * finished stroke is encoded into a byte sequence that is sent out and also kept in mAllMarkDatas,
 * and onDraw repaints the background, stored marks and the stroke in progress from that shared
 * state.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.SDK_LOG_LEVEL_DEF;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.tool.AndroidTool;

import java.util.ArrayList;

@SuppressLint({"ClickableViewAccessibility", "DrawAllocation"})
public class ScreenShareUIView extends CRGLTextureView {

	private static final String TAG = "ScreenShareUIView";
	ScreenShareMarkView mScreenShareMarkView = null;
	private int mMarkColor = Color.RED;

	public ScreenShareUIView(Context context) {
		super(context);
		initScreenShareView();
	}

	public ScreenShareUIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScreenShareView();
	}

	public ScreenShareUIView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initScreenShareView();
	}

	@SuppressLint("NewApi")
	public ScreenShareUIView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initScreenShareView();
	}

	// The overlay fills this view and stays GONE until a mark session starts.
	private void initScreenShareView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mScreenShareMarkView = new ScreenShareMarkView(getContext());
		this.addView(mScreenShareMarkView, params);
		mScreenShareMarkView.setVisibility(View.GONE);
	}

	public int getMarkColor() {
		return mMarkColor;
	}

	public void setMarkColor(int mMarkColor) {
		this.mMarkColor = mMarkColor;
	}
	
	
	//////////////////////Texture Size Changed  Start/////////
	private Rect mTextureRect = new Rect(0,0,0,0);
	@Override
	protected void onTextureLayoutChanged(int l, int t, int r, int b) {
		CRLog.d("ScreenShareUIView:onTextureLayoutChanged "+l+":"+t+":"+r+":"+b);
		mTextureRect  = new Rect(l,t,r,b);
		
	}
	//////////////////////Texture Size Changed  End/////////


    //////////////////////////Texture Load Start//////////////////////////
    Handler mMainHandler = new Handler();

    // Returns null until sharing has started and the frame size is known, so callers such as the
    // mark snapshot must accept null; setScreenImage(null) just makes the overlay fill its parent.
    @Override
    protected Bitmap getDrawingBitmap() {
		if(!mScreenShareStarted) {
			return null;
		}
		
		if (getPicWidth()<=0||getPicHeight()<=0) {
			return null;
		}
		return getShareScreenDecodeBitmap();
	}

	private Bitmap getShareScreenDecodeBitmap() {
		return QualerexVideoMeeting.getInstance().getShareScreenDecodeBitmap();
	}

    // Runs on mMainHandler; it does nothing while this view is hidden, and a frame with no data is
    // dropped so the texture keeps its previous image.
    Runnable mScreenShareDataRunnable = new Runnable() {
        @Override
        public void run(){
			if (getVisibility()!=View.VISIBLE) {
				return;
			}
			if (QualerexVideoMeeting.getInstance().getShareScreenDecodeImg(mShowFrame)) {
				boolean valid = mShowFrame.dat!=null&&mShowFrame.dat.length>0;
				if (!valid) {
					return;
				}
			}else {
				return;
			}

			update(mShowFrame.dat, mShowFrame.frameWidth, mShowFrame.frameHeight, mShowFrame.fmt, mShowFrame.frameTime);
        }
    };
    // A single frame object filled in place on each run of the task.
    RawFrame mShowFrame = new RawFrame();

    ///////////////////////////////Load End//////////////////////
    ////////////////////////////Mark Logic Start    Mark Begin/////////////////
    class ScreenShareMarkView extends  View{
    	
    	public ScreenShareMarkView(Context context) {
    		super(context);init();
    	}

    	public ScreenShareMarkView(Context context, AttributeSet paramAttributeSet) {
    		super(context, paramAttributeSet);init();
    	}

    	public ScreenShareMarkView(Context context, AttributeSet paramAttributeSet, int paramInt)
    	{
    		super(context, paramAttributeSet, paramInt);init();
    	}

    	private void init() {

    		mPaint = new Paint();
    		mPaint.setStyle(Paint.Style.STROKE );
    		mPaint.setAntiAlias(true);
    		// Marks are stroked 1 dp wide, converted to pixels for this device.
    		mPaint.setStrokeWidth(AndroidTool.dip2px(getContext(), 1f));
    	}
    	
    	/////////////////////Mark 显示、Mark自己时，需要注册事件。Mark别人时，有MarkData就显示，不需要事件///////
    	
    	void setMarkEnable(boolean enable){
    		// The touch listener is attached only while marking is allowed, so a disabled overlay
    		// does not consume touches.
    		mMarkEnable = enable;
    		setOnTouchListener(mMarkEnable?mOnTouchListener:null);
    	}
    	
////////////////////////Android      Reg Notify Begin///////////////////////////////////////
    	@Override
    	protected void onAttachedToWindow() {
    		super.onAttachedToWindow();

    		// The meeting callback is tied to the overlay's attachment, so no meeting events are
    		// handled while it is detached.
    		QualerexVideoMeeting.getInstance().registerCallback(mCallback);
    	}
		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();

			QualerexVideoMeeting.getInstance().unregisterCallback(mCallback);
		}
		
		/**
		 * Takes ownership of the bitmap: the previous one is recycled here, so a caller must not
		 * use a bitmap after replacing it. The layout is then recomputed for the new size.
		 */
		void setScreenImage(Bitmap  bitmap) {
			if(mScreenMarkBGBitMap!=null) {
				mScreenMarkBGBitMap.recycle();
				mScreenMarkBGBitMap = null;
			}
			
			mScreenMarkBGBitMap = bitmap;
			updateShowScale();
			mScreenShareMarkView.postInvalidate();
		}
		

  	private PaintFlagsDrawFilter  mPaintFlagsDrawFilter  =
      		 new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
  	
		@Override
		protected void onDraw(Canvas canvas) {
	        // While mBRedrawMarking is set, clearing, the background and stored marks are skipped
	        // and only the stroke in progress is drawn.
	        if(!mBRedrawMarking) {
	        	canvas.drawColor(Color.BLACK);
	        }
	        canvas.setDrawFilter(mPaintFlagsDrawFilter);

			if(mScreenMarkBGBitMap!=null ) {
				
				if(!mBRedrawMarking) {
					// The whole bitmap is stretched to the view; updateShowScale gives the view
					// the bitmap's aspect ratio, so nothing is distorted.
					Rect src = new Rect(0,0,mScreenMarkBGBitMap.getWidth(),mScreenMarkBGBitMap.getHeight());
					Rect dst = new Rect(0,0,this.getWidth(),this.getHeight());
					
					canvas.drawBitmap(mScreenMarkBGBitMap, src, dst, null);
				}

				if(mMarkStarted) {
					if(!mBRedrawMarking) {
						drawAllMark(canvas);
					}
					drawMarkingPath(canvas);
				}
			}
			
			
			super.onDraw(canvas);
		}

		///////////////////////Key Mark Start/////////////////////
		private void drawMarkingPath(Canvas canvas) {
			if (canvas == null) {
				return;
			}

			// At least two points are needed; a single touch shows nothing until the finger moves.
			if(mMarkingPath.size() <=1) return;
					
			mPaint.setColor(mMarkColor);
			
			PointF oldPoint = null;
			Path path = new Path();
			for( PointF point  : mMarkingPath) {
				float x = scalePos(mShowScale, point.x);
				float y = scalePos(mShowScale, point.y);
				
				if (oldPoint == null) {
					path.moveTo(x, y);
				} else {
					float oldx = scalePos(mShowScale, oldPoint.x);
					float oldy = scalePos(mShowScale, oldPoint.y);
					// Each point uses the previous point as control and the midpoint as end, which
					// smooths the line. For points (0,0), (10,0), (10,10) at scale 1 the path runs
					// to (5,0) and then to (10,5), stopping at the last midpoint rather than the
					// last point.
					path.quadTo(oldx, oldy, (oldx + x) / 2, (oldy + y) / 2);
				}
				
				oldPoint = point;
			}
			
			canvas.drawPath(path, mPaint);
		}


		private OnTouchListener mOnTouchListener = new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Returning false lets the touch fall through when marking was turned off.
				if(!mMarkEnable) return false;
				
				float posx = event.getX();
				float posy = event.getY();
				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// A new press discards any unfinished stroke.
					mMarkingPath.clear();
					// Dividing by mShowScale turns view pixels into screen-image pixels. With a
					// scale of 0.5, a touch at x=100 is stored as 200, and scalePos multiplies it
					// back to 100 when drawn.
					mMarkingPath.add(new PointF(posx*1.0f/mShowScale, posy*1.0f/mShowScale));
					
				}else if(event.getAction() == MotionEvent.ACTION_MOVE) {
					
					mMarkingPath.add(new PointF(posx*1.0f/mShowScale, posy*1.0f/mShowScale));

					
					///Draw Marking Path
					mBRedrawMarking = true;
					mScreenShareMarkView.invalidate();
					mBRedrawMarking = false;
					
				}else if(event.getAction() == MotionEvent.ACTION_UP) {
					
					mMarkingPath.add(new PointF(posx*1.0f/mShowScale, posy*1.0f/mShowScale));
					
					ScreenMarkData markData  = new ScreenMarkData();
					markData.userID = QualerexVideoMeeting.getInstance().getMyUserID();
					markData.color = mMarkColor;
					markData.useridSN = mUseridSN ++;
					
					int x;
					int y;
					
					int pointCount = mMarkingPath.size();
					// Layout: byte 0 is the JobType ordinal, bytes 1 and 2 the point count
					// big-endian, then four bytes per point (x high, x low, y high, y low). Three
					// points give 4*3+3 = 15 bytes.
					byte[] dat = new byte[4*pointCount + 3];
					dat[0] = (byte) (JobType.JS_PEN.ordinal());
					//Point Count
					dat[1] =  (byte) ((pointCount >>8)&0xff);
					// Only the low 16 bits of the count are kept; 300 points give dat[1]=1 and
					// dat[2]=44.
					dat[2] =  (byte) (pointCount &0xff);
					
					for (int i = 0; i < pointCount; i++) {
						PointF point = mMarkingPath.get(i);
						
						// The int cast drops the fraction, and only the low 16 bits of each
						// coordinate go into the bytes.
						x =(int) point.x;
						y= (int) point.y;
						
						dat[3+4*i] = (byte) ((x>>8)&0xff);
						dat[4+4*i] = (byte) (x & 0xff);
						dat[5+4*i] = (byte) ((y>>8)&0xff);
						dat[6+4*i] = (byte) (y & 0xff);
					}
					
					markData.mousePosSeq = dat;
					////抬起时，发送，  再添加
					QualerexVideoMeeting.getInstance().sendMarkData(markData);

					// The stroke is stored locally after sending and the live path cleared, so the
					// next full redraw shows it as a stored mark.
					mAllMarkDatas.add(markData);
					mMarkingPath.clear();

					//最后完整显示下
					mScreenShareMarkView.postInvalidate();
				}
				// Consuming every event keeps the following MOVE and UP events coming to this
				// listener.
				return true;
			}
		};
		///////////////////////Key Mark End/////////////////////
		
		private void drawAllMark(Canvas canvas) {
			
			for(ScreenMarkData data : mAllMarkDatas) {
				drawMark(canvas, data);
			}
		}

		private void drawMark(Canvas canvas,ScreenMarkData data) {

			if (canvas == null) {
				return;
			}
			if (data == null || data.mousePosSeq == null || data.mousePosSeq.length < 1) {
				return;
			}
			
			JobType[] types = JobType.values();
			// The first byte selects the mark type; an index outside JobType is ignored, and only
			// JS_PEN is drawn.
			int typeIndex = data.mousePosSeq[0];
			if (typeIndex < 0 || typeIndex >= types.length) {
				return;
			}
			JobType type = types[typeIndex];
				
			mPaint.setColor(data.color);	
			switch (type) {
			case JS_PEN:
				drawPenMark(canvas, mPaint, data);
				break;
			default:
				break;
			}
		
		}
		
		private void drawPenMark(Canvas canvas, Paint paint, ScreenMarkData mark) {
			if (mark.mousePosSeq.length < 3) return;
			int pointCount = byteArray2Short(mark.mousePosSeq, 1);
			// The header count is capped by the bytes actually present: an 11-byte sequence yields
			// (11-3)/4 = 2 points even if its header says 5.
			pointCount = Math.min(pointCount, (mark.mousePosSeq.length - 3) / 4);
			if(pointCount<=1)return;
			
			Path path = new Path();
			float preX = -1;
			float preY = -1;
					
			for(int i = 0;i<pointCount; i++) {
				
				float x = mousePosX(mark.mousePosSeq, i);
				float y = mousePosY(mark.mousePosSeq, i);
				
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					float midx = (preX + x) / 2;
					float midy = (preY + y) / 2;
					path.quadTo(preX, preY, midx, midy);

					if(i>=pointCount-1) {
						// The last point gets one more curve so a stored stroke ends exactly at
						// its final point, unlike the live path.
						path.quadTo(midx, midy, x, y);
					}
				}
				
				preX = x;
				preY = y;
			}
			canvas.drawPath(path, paint);
		}
		
		// big-endian 16-bit value at start, start+1
		private short byteArray2Short(byte[] data,int start) {
			// The result is signed: bytes 0x01, 0x2C give 300, while values above 32767 come back
			// negative.
			short value =(short) ((short)(data[start] & 0xff)<<8);
			value |= (short) (data[start+1] & 0xff);
			
			return value;
		}
		
		
		private float mousePosX(byte[] data, int index) {
			// X sits at offset 3+4*index and Y at 5+4*index; both are scaled from frame pixels to
			// view pixels.
			int x =byteArray2Short(data, 3 + index*4);
			
			return x*mShowScale;
		}
		
		private float mousePosY(byte[] data, int index) {
			int y = byteArray2Short(data, 5 + index*4);
			
			return y*mShowScale;
		}
		

        //////////////////////////////缩放比例适配，座标变换//////
		
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        	super.onSizeChanged(w, h, oldw, oldh);
        	CRLog.d("ScreenShareUIView:onSizeChanged "+w+":"+h+" from "+oldw+":"+oldh);
        	updateShowScale();
        }

        /**
         * Fits the background into the parent at its own aspect ratio and centers it. With a
         * 1080x1920 parent and a 1920x1080 bitmap, mulX is 0.5625 and mulY about 1.78, so the view
         * becomes 1080x607 at top 656 with mShowScale 0.5625. The parent must already be set.
         */
        void updateShowScale() {
        	View  parent = (View) getParent();
			int parentW = parent.getWidth();
			int parentH = parent.getHeight();

        	if (mScreenMarkBGBitMap!=null && mScreenMarkBGBitMap.getWidth()>0) {
        		float mulX = parentW*1.0f/mScreenMarkBGBitMap.getWidth();
        		float mulY = parentH*1.0f/mScreenMarkBGBitMap.getHeight();
        		
        		int viewW=0, viewH=0;
        		if (mulX>mulY) {
        			viewH = parentH;
        			viewW = (int) (mScreenMarkBGBitMap.getWidth()*mulY);
        			mShowScale = mulY;
				}else {
					viewW = parentW;
					viewH = (int) (mScreenMarkBGBitMap.getHeight()*mulX);
					mShowScale = mulX;
				}

        		CRLog.i("ScreenShareUIView:updateShowScale mShowScale:"+mShowScale+" parentSize:"+parentW+"x"+parentH+" viewSize:"+viewW+"x"+viewH);

				int left = (parent.getWidth() - viewW)/2;
				int top = (parent.getHeight() - viewH)/2;
        		
				mScreenShareMarkView.layout(left, top, left+viewW, top+viewH);
			}else {
				// Without a background the overlay fills the parent and mShowScale keeps its last
				// value.
				mScreenShareMarkView.layout(0, 0, parentW, parentH);
			}
        }
        
        ////////////////////////////缩放比例适配，座标变换//////
    }

	// Ordinals are written as the first byte of each mark, so reordering this enum changes how
	// marks are read; JS_PEN is 1.
	enum JobType
	{
		JS_NULL,
		JS_PEN,//Start PointNumber PointPos0 pointPos1....(PointNumber*4+3)Bytes
		JS_BOLDPEN,
		JS_LINE,
		JS_ARROWLINE, //ignored
		JS_RECT,//ignored
		JobType_BUTT    //Always the latest
	};
    
    ///////////////////////////////Mark Logic Start    Mark end/////////////////////// 
    
    private Paint mPaint = null;
    boolean mBRedrawMarking = false;	//手指移动、重绘当前画

    // Points of the stroke in progress, in frame pixels.
    ArrayList<PointF> mMarkingPath = new ArrayList<>();
    
    //本地递增序号，MarkData 以 UserId:UseridSN 标识
    short mUseridSN = 0;

    /////////////////////////业务相关	Start/////////////////
    
    private CRMeetingCallback mCallback = new CRMeetingCallback() {

    	@Override
    	public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF err) {
    		
    		// Marking permission is refreshed only after a successful meeting entry.
    		if(err==CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
    			mScreenShareMarkView.setMarkEnable(QualerexVideoMeeting.getInstance().isEnableOtherMark());
    			QualerexVideoSDK.getInstance().writeLog(SDK_LOG_LEVEL_DEF.SDKLEVEL_DEBUG, "enableOtherMark "+mMarkEnable);
    		}
    	}

		@Override
		public void notifyScreenShareStarted() {
			// Here only the meeting-wide setting applies; the sharer's own right to mark is
			// granted when marking starts or the setting changes.
			mScreenShareMarkView.setMarkEnable(QualerexVideoMeeting.getInstance().isEnableOtherMark());
			mScreenShareStarted = true;

			// A new share drops the old mark background and clears the texture.
			mScreenShareMarkView.setScreenImage(null);
			ScreenShareUIView.this.clear();
		}

		@Override
		public void notifyScreenShareStopped() {
			ScreenShareUIView.this.clear();
			mScreenShareStarted = false;				
			
			mScreenShareMarkView.setScreenImage(null);
		}
		
		@Override
		public void notifyScreenShareData(String strShareUserID, Rect rcShareRect, Size videoSize) {

			// Removing before posting keeps at most one pending fetch, so a burst of notifications
			// costs a single frame read.
			mMainHandler.removeCallbacks(mScreenShareDataRunnable);
			mMainHandler.post(mScreenShareDataRunnable);

			// If marking started before any frame was available, the first frame that arrives
			// becomes the background.
			if (mMarkStarted)
				if(mScreenMarkBGBitMap==null) {
					
					mScreenShareMarkView.setScreenImage(getDrawingBitmap());
				}
		}

    	
		@Override
		public void notifyScreenMarkStarted() {
			
			mMarkStarted = true;
			String sharer = QualerexVideoMeeting.getInstance().getScreenSharer();
			String myUserID = QualerexVideoMeeting.getInstance().getMyUserID();
			// The sharer may always mark; other users only when the meeting allows it.
			mScreenShareMarkView.setMarkEnable(QualerexVideoMeeting.getInstance().isEnableOtherMark()||
					sharer.equals(myUserID));	
			
			mAllMarkDatas.clear();
			
			mScreenShareMarkView.setVisibility(VISIBLE);
			mScreenShareMarkView.setScreenImage(getDrawingBitmap());
		}

		@Override
		public void notifyScreenMarkStopped() {
			mMarkStarted = false;
			mAllMarkDatas.clear();
			
			mScreenShareMarkView.setVisibility(GONE);
			// Hiding the overlay also releases its background bitmap.
			mScreenShareMarkView.setScreenImage(null);
		}


		@Override
		public void enableOtherMark(boolean enable) {
			String sharer = QualerexVideoMeeting.getInstance().getScreenSharer();
			String myUserID = QualerexVideoMeeting.getInstance().getMyUserID();
			mScreenShareMarkView.setMarkEnable(enable||sharer.equals(myUserID));
		}


		@Override
		public void sendMarkData(ScreenMarkData userMarkData) {
			
			// skip marks that are already in the list
			if(mAllMarkDatas.contains(userMarkData)) return;
			mAllMarkDatas.add(userMarkData);
			mScreenShareMarkView.postInvalidate();
			
			CRLog.d("sendMarkData:" + mAllMarkDatas.size());
		}


		@Override
		public void sendAllMarkData(ArrayList<ScreenMarkData> allMarkData) {
			mAllMarkDatas.clear();
			// The incoming list replaces all stored marks rather than merging.
			mAllMarkDatas.addAll(allMarkData);
			mScreenShareMarkView.postInvalidate();
		}

		@Override
		public void clearAllMarks() {
			mAllMarkDatas.clear();
			mScreenShareMarkView.postInvalidate();
		}
		
	};
    
    boolean mMarkEnable = false;
    boolean mMarkStarted = false;
    boolean mScreenShareStarted = false;
    Bitmap mScreenMarkBGBitMap = null;
    
	ArrayList<ScreenMarkData> mAllMarkDatas = new ArrayList<>();

	// Stays 1.0 until a background bitmap sets it, so earlier touches are stored unscaled.
	float mShowScale=1.0f;
    // Turns a stored frame-pixel coordinate back into view pixels.
    private float scalePos(float scale, float oldValue) {
    	return oldValue * scale;
    }
	
    @Override
    protected void clearMessage() {
    }

}
