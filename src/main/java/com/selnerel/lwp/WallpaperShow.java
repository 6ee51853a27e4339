/*
 * Runs an animated live wallpaper: the service creates an engine that loads a wide background, a
 * foreground layer and sprite images from the app assets, builds lists of horizontally and
 * vertically moving objects, and redraws them on a handler loop about 30 times a second while
 * visible. Settings come from the "settings" shared preferences; the engine reads them on creation
 * and rebuilds every object when a key changes. Horizontal drags shift the visible window of both
 * image layers, the foreground one twice as far per step. Bitmaps, counts, screen size and scroll
 * offsets live in fields shared by service and engine, so initGraphics must run after
 * onSurfaceChanged stores the screen size and before drawScreen reads the bitmaps.
 */
package com.selnerel.lwp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class WallpaperShow extends WallpaperService {
	
	public static final String SHARED_PREFS_NAME="settings";
	private static final int VERTICAL_OBJECT_FPS = 6;
	private static final int VERTICAL_OBJECT_FRAMES = 6;
	public static Bitmap backgroundImage;
	public static Bitmap backgroundImage_med;
	public static Bitmap leftBitmap;
	public static Bitmap rightBitmap;
	public static Bitmap verticalBitmap;	
	private static final int HORIZONTAL_OBJECT_FPS = 6;
	private static final int HORIZONTAL_OBJECT_FRAMES = 6;
	/**
	 * Defaults for how many objects initGraphics builds; onSharedPreferenceChanged overwrites both
	 * from the seek bar preferences, so these values only hold until the engine is constructed.
	 */
	static int COUNT_PRIMEOBJECTS=3;
	static int COUNT_SECONDOBJECTS=20;
	
	/**
	 * Passed unchanged into every object built in initGraphics; they are refreshed from string
	 * preferences parsed as integers.
	 */
	private static int DIRECTION_Y_SECONDOBJECT=0;
	private static int ENABLEPRIME_PRIMEOBJECT=255;
	private static int PATH_PRIMEOBJECT=0;
	private static int DIRECTION_X_PRIMEOBJECT=1;
	
	
	public static final String PREFERENCE_DIRECTION = "preference_direction";
	public static final String PREFERENCE_ENABLEPRIME = "preference_enableprime";
	public static final String PREFERENCE_PATHPRIME = "preference_pathprime";
	
	/**
	 * Set in onSurfaceChanged before initGraphics runs; until then they are 0, and the
	 * Random.nextInt calls in initGraphics require them to be positive.
	 */
	public static int screen_width=0;
	public static int screen_height=0;
	
	public static int randnumObjectTrek=0;
	public static int randnumObjectType=0;
	public static int randnumProzrach=0;
	/**
	 * Working values that initGraphics overwrites on each loop pass and then hands to the object
	 * it constructs, so each object keeps the values from its own pass.
	 */
	public static int down_up=0;
	public static int curstartPoint_tek=0;
	
	/**
	 * The last touch x seen during a drag; each move event compares against it to decide the
	 * scroll direction.
	 */
	private float currentTouch_swing_X;
	/**
	 * Left edge, in bitmap pixels, of the window drawn from backgroundImage; prirostX_med does the
	 * same for backgroundImage_med.
	 */
	private int prirostX;
	private int prirostX_med;	
	/**
	 * Bitmap height divided by screen height, recomputed on every drawScreen call; onTouchEvent
	 * reads the last computed values to limit scrolling.
	 */
	private float scalekoef_main;
	private float scalekoef_med;
	/**
	 * Upper bounds for the random speeds chosen in initGraphics, overwritten from preferences.
	 */
	int SPEED_PRIMEOBJECT = 7;	
	int SPEED_SECONDOBJECTS = 15;	
	/**
	 * Created on the thread that builds the service, so every posted frame runs on that thread; it
	 * is shared by every engine this service creates.
	 */
	private final Handler mHandler = new Handler();
	private int randnumStartPoint = 0;
	private int randnumStartPointHoriz = 0;
	private int randnumSpeed = 0;
	private int randnumSpeedHoriz=0;
	private int randnumSpriteHoriz=1;
	/**
	 * Holds the bitmap from the most recent LoadImageFromAsset call; initGraphics reads it
	 * straight after each call instead of the return value.
	 */
	Bitmap image;
	InputStream ims=null;
	
	@Override
    public Engine onCreateEngine() {
        return new RealWallpaperEngine();
    }
	
	@Override 
	public void onCreate() {
	   super.onCreate();
	}

    class RealWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {    	
    	private ArrayList<Renderable> _movingobjects_horiz;
    	private ArrayList<Renderable> _movingobjects_vert;    	    	
    	private Context _context;    	
    	private float currentTouchLocationX;
		private float currentTouchLocationY;    	
		private SharedPreferences mPrefs;
		private boolean mVisible;
	
		/**
		 * Returns the context stored by initGraphics, so it is null until the first initGraphics
		 * call.
		 */
		public Context getContext(){
			return this._context;
		};
		
		RealWallpaperEngine() {
			// Reads the current settings with a null key, which loads values without calling
			// initGraphics, since the surface size is not known yet.
			mPrefs = WallpaperShow.this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(mPrefs, null);
			setTouchEventsEnabled(true);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Cancels any pending frame and stops listening so neither the handler nor the
			// preferences keep calling into a destroyed engine.
			mHandler.removeCallbacks(draw_frame);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// Becoming visible starts the frame loop; hiding removes the pending frame, and
			// mVisible being false stops drawFrame from posting another.
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(draw_frame);
			}
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// The size is stored before initGraphics because the start points and the initial
			// window offsets are derived from it.
			screen_width = width;
			screen_height = height;
			
			initGraphics();
			drawFrame();
		}
								
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(draw_frame);
		}
										
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
		
			// Offsets are ignored; the call only forces a redraw, and because drawFrame cancels
			// the pending frame before posting, this never adds a second loop.
			drawFrame();
		}
						
		/**
		 * Draws one frame and schedules the next: the canvas is posted in finally so it is
		 * released even if drawScreen throws, and rescheduling happens only while visible.
		 */
		void drawFrame() {
			
			final SurfaceHolder holder = getSurfaceHolder();			
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					drawScreen(c);					
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}														
			// Removing first keeps at most one pending frame however many callers trigger
			// drawFrame; 1000 / 30 is integer division, giving a 33 ms delay.
			mHandler.removeCallbacks(draw_frame);
			if (mVisible) {
				mHandler.postDelayed(draw_frame, 1000 / 30);
			}						
		}
		
		private final Runnable draw_frame = new Runnable() {
			public void run() {
				drawFrame();
			}
		};		
		
		/**
		 * Paints layers back to front: black fill, background window, horizontal objects, vertical
		 * objects, then the foreground layer over them, so opaque parts of backgroundImage_med
		 * hide sprites beneath.
		 */
		void drawScreen(Canvas c) {									
			c.save();			
			
			Rect rfill = new Rect(0,0,screen_width, screen_height);
	        Paint p = new Paint();
	        p.setColor(Color.BLACK);
	        c.drawRect(rfill, p);
	        
	        // Scaling by height makes each layer fill the screen vertically; for a 2560x1920
	        // bitmap on a 720x1280 screen the factor is 1.5, so the source window is 1080 wide and
	        // 1920 tall, starting at prirostX.
	        scalekoef_main=(float) backgroundImage.getHeight() / screen_height;	
	        scalekoef_med=(float) backgroundImage_med.getHeight() / screen_height;	
	        
	        // draw background
	        c.drawBitmap(backgroundImage, new Rect(prirostX, 0, prirostX + (int)(screen_width*scalekoef_main), (int)(screen_height*scalekoef_main)), new RectF(0, 0, screen_width, screen_height), null);
			
			// draw horizontalobjects			
			for( Renderable renderable : _movingobjects_horiz){
				renderable.render(c);
			}
			
			// draw verticalobjects			
			for( Renderable renderable : _movingobjects_vert){
				renderable.render(c);
			}
			
			// draw background_med
	        c.drawBitmap(backgroundImage_med, new Rect(prirostX_med, 0, prirostX_med + (int)(screen_width*scalekoef_med), (int)(screen_height*scalekoef_med)), new RectF(0, 0, screen_width, screen_height), null);
			
			c.restore();
		}
		
		/**
		 * Rebuilds everything from scratch: new object lists, reloaded bitmaps and recentred
		 * windows, discarding the positions of any objects built before.
		 */
		void initGraphics(){                       
                	
                _movingobjects_horiz = new ArrayList<Renderable>();                	
                _movingobjects_vert = new ArrayList<Renderable>();                      
                	
				_context = getBaseContext();					
				
				
				BitmapFactory.Options options = new BitmapFactory.Options();						                       
                options.inPurgeable = true;                
                
                // Each load leaves its bitmap in the shared image field, which is copied right
                // away because the next load overwrites it.
                LoadImageFromAsset("background_1.png");        	
                backgroundImage=image;
                LoadImageFromAsset("background_med_1.png");        	
                backgroundImage_med=image;
                
                // Starts the window at half the bitmap width minus half the screen width; for a
                // 2560-wide bitmap and a 720-wide screen that is 1280 - 360 = 920, so the
                // 1080-wide window spans 920 to 2000.
                prirostX =  (backgroundImage.getWidth()/2) - (screen_width/2);
                prirostX_med =  (backgroundImage_med.getWidth()/2) - (screen_width/2);
				
				// Seeded from the current time in milliseconds; Math.random is also used alongside
				// it for the other random values.
				Random generator = new Random( ( new Date() ).getTime() );
                
                
                for(int i=0;i<COUNT_PRIMEOBJECTS;i++){
                	// A start row anywhere from 0 to screen_height - 1.
                	randnumStartPointHoriz = generator.nextInt(screen_height);
                	
                	// Math.random() * SPEED_PRIMEOBJECT truncated plus 1 gives 1 to
                	// SPEED_PRIMEOBJECT; with the default 7 and a draw of 0.5, (int) 3.5 + 1 = 4.
                	randnumSpeedHoriz = (int) (Math.random() * ( (SPEED_PRIMEOBJECT - 1) + 1)) + 1;
                	
                	// Gives 1 to 7: a draw of 0.5 yields (int) 3.5 + 1 = 4; only objects past the
                	// seventh use it.
                	randnumSpriteHoriz = (int) (Math.random() * ( 6 - 0 + 1)) + 1;
                	                		
            		// The first seven objects get fixed sprite pairs and alternate sides: even
            		// indexes start at x 0 with direction 1, odd ones at screen_width with
            		// direction -1.
            		if(i==0)
            		{                                                      
                    	LoadImageFromAsset("sprite_left_01.png");
                        leftBitmap=image;
                        LoadImageFromAsset("sprite_right_01.png");
                        rightBitmap=image;
                        curstartPoint_tek=0;
                        DIRECTION_X_PRIMEOBJECT=1;
            		}
            		else if(i==1)
            		{
            			LoadImageFromAsset("sprite_left_02.png");               	
                        leftBitmap=image;
                        LoadImageFromAsset("sprite_right_02.png");                	
                        rightBitmap=image;
                        curstartPoint_tek=screen_width;
                        DIRECTION_X_PRIMEOBJECT=-1;
            		}	
            		else if(i==2)
            		{
            			LoadImageFromAsset("sprite_left_03.png");                	
                        leftBitmap=image;
                        LoadImageFromAsset("sprite_right_03.png");                	
                        rightBitmap=image;
                        curstartPoint_tek=0;
                        DIRECTION_X_PRIMEOBJECT=1;
            		}	
            		else if(i==3)
            		{
            			LoadImageFromAsset("sprite_left_04.png");                	
                        leftBitmap=image;
                        LoadImageFromAsset("sprite_right_04.png");                	
                        rightBitmap=image;
                        curstartPoint_tek=screen_width;
                        DIRECTION_X_PRIMEOBJECT=-1;
            		}	
            		else if(i==4)
            		{
            			LoadImageFromAsset("sprite_left_05.png");                	
                        leftBitmap=image;
                        LoadImageFromAsset("sprite_right_05.png");                	
                        rightBitmap=image;
                        curstartPoint_tek=0;
                        DIRECTION_X_PRIMEOBJECT=1;
            		}	
            		else if(i==5)
            		{
            			LoadImageFromAsset("sprite_left_06.png");                	
                        leftBitmap=image;
                        LoadImageFromAsset("sprite_right_06.png");                	
                        rightBitmap=image;
                        curstartPoint_tek=screen_width;
                        DIRECTION_X_PRIMEOBJECT=-1;
            		}	
            		else if(i==6)
            		{
            			LoadImageFromAsset("sprite_left_07.png");                	
                        leftBitmap=image;
                        LoadImageFromAsset("sprite_right_07.png");                	
                        rightBitmap=image;
                        curstartPoint_tek=0;
                        DIRECTION_X_PRIMEOBJECT=1;
            		}                		
                		
            		else
            		{
	            		// Past the seventh object the sprite pair is chosen by randnumSpriteHoriz;
	            		// here odd choices start at the right edge with direction -1 and even
	            		// choices at the left with direction 1.
	            		if(randnumSpriteHoriz==1 && (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5 && i!=6))
	                    {                        	
							LoadImageFromAsset("sprite_left_01.png");            	
	                        leftBitmap=image;
	                        LoadImageFromAsset("sprite_right_01.png");            	
	                        rightBitmap=image;

	                        curstartPoint_tek=screen_width;
	                        DIRECTION_X_PRIMEOBJECT=-1;
	                    }
	                     	
	                    if(randnumSpriteHoriz==2 && (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5 && i!=6))
	                    {                        	
	                    	LoadImageFromAsset("sprite_left_02.png");            	
	                        leftBitmap=image;
	                        LoadImageFromAsset("sprite_right_02.png");            	
	                        rightBitmap=image;

	                        curstartPoint_tek=0;
	                        DIRECTION_X_PRIMEOBJECT=1;
	                    }
	                    
	                    if(randnumSpriteHoriz==3 && (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5 && i!=6))
	                    {                        	
	                    	LoadImageFromAsset("sprite_left_03.png");            	
	                        leftBitmap=image;
	                        LoadImageFromAsset("sprite_right_03.png");            	
	                        rightBitmap=image;

	                        curstartPoint_tek=screen_width;
	                        DIRECTION_X_PRIMEOBJECT=-1;
	                    }
	                    
	                    if(randnumSpriteHoriz==4 && (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5 && i!=6))
	                    {                        	
	                    	LoadImageFromAsset("sprite_left_04.png");            	
	                        leftBitmap=image;
	                        LoadImageFromAsset("sprite_right_04.png");            	
	                        rightBitmap=image;

	                        curstartPoint_tek=0;
	                        DIRECTION_X_PRIMEOBJECT=1;
	                    }
	                    
	                    if(randnumSpriteHoriz==5 && (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5 && i!=6))
	                    {                        	
	                    	LoadImageFromAsset("sprite_left_05.png");            	
	                        leftBitmap=image;
	                        LoadImageFromAsset("sprite_right_05.png");            	
	                        rightBitmap=image;

	                        curstartPoint_tek=screen_width;
	                        DIRECTION_X_PRIMEOBJECT=-1;
	                    }
	                    
	                    if(randnumSpriteHoriz==6 && (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5 && i!=6))
	                    {                        	
	                    	LoadImageFromAsset("sprite_left_06.png");            	
	                        leftBitmap=image;
	                        LoadImageFromAsset("sprite_right_06.png");            	
	                        rightBitmap=image;

	                        curstartPoint_tek=0;
	                        DIRECTION_X_PRIMEOBJECT=1;
	                    }
	                    
	                    if(randnumSpriteHoriz==7 && (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5 && i!=6))
	                    {                        	
	                    	LoadImageFromAsset("sprite_left_07.png");            	
	                        leftBitmap=image;
	                        LoadImageFromAsset("sprite_right_07.png");            	
	                        rightBitmap=image;

	                        curstartPoint_tek=screen_width;
	                        DIRECTION_X_PRIMEOBJECT=-1;
	                    }            			
            		}

                	
                	// The object is given the bitmaps, start point and direction from this pass;
                	// the static sprite fields are reassigned on the next pass.
                	Point curstartPoint_inner = new Point(curstartPoint_tek, randnumStartPointHoriz);		
                	_movingobjects_horiz.add(new HorizontalObject(leftBitmap, rightBitmap, 
							HORIZONTAL_OBJECT_FPS, HORIZONTAL_OBJECT_FRAMES,							
							curstartPoint_inner,
							randnumSpeedHoriz,
							ENABLEPRIME_PRIMEOBJECT,
							PATH_PRIMEOBJECT,
							DIRECTION_X_PRIMEOBJECT));                                	                                                
                }		                
                
                
                for(int i=0;i<COUNT_SECONDOBJECTS;i++){
                	// A start column from 0 to screen_width - 1; every vertical object starts at y
                	// -150, above the top edge.
                	randnumStartPoint = generator.nextInt(screen_width);					
                	
                	// Speed from 1 to SPEED_SECONDOBJECTS, by the same truncation as the
                	// horizontal speed.
                	randnumSpeed = (int) (Math.random() * ( (SPEED_SECONDOBJECTS - 1) + 1)) + 1;
                	                	
                	// (int)(Math.random() * 206) + 50 spans 50 to 255.
                	randnumProzrach = (int) (Math.random() * (255 - 50 + 1)) + 50;     
                	
                	// One of 0, 1 or 2.
                	randnumObjectTrek=generator.nextInt(3);	
                	randnumObjectType=(int) (Math.random() * ( 6 - 0 + 1)) + 1;          	
                	
                	// The first seven objects use sprite_vert_01 to 07 in order; later ones pick a
                	// sprite from randnumObjectType, 1 to 7.
                	if(i==0)
                	{                                    
	                    LoadImageFromAsset("sprite_vert_01.png");                
	                    verticalBitmap=image;
                	}
                	else if(i==1)
                	{
	                    LoadImageFromAsset("sprite_vert_02.png");                
	                    verticalBitmap=image;
                	}	
                	else if(i==2)
                	{
	                    LoadImageFromAsset("sprite_vert_03.png");                
	                    verticalBitmap=image;
                	}
                	else if(i==3)
                	{
	                    LoadImageFromAsset("sprite_vert_04.png");                
	                    verticalBitmap=image;
                	}
                	else if(i==4)
                	{
	                    LoadImageFromAsset("sprite_vert_05.png");                    
	                    verticalBitmap=image;
                	}
                	else if(i==5)
                	{
	                    LoadImageFromAsset("sprite_vert_06.png");                
	                    verticalBitmap=image;
                	}	
                	else if(i==6)
                	{
                		LoadImageFromAsset("sprite_vert_07.png");                
	                    verticalBitmap=image;
                	}	
                	
                	else
                	{	                	
	                	if(randnumObjectType==1 && (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5 && i!=6))
	                    {        
	                		LoadImageFromAsset("sprite_vert_01.png");
	                    	verticalBitmap=image;                        
	                    }
	                     	
	                    if(randnumObjectType==2 && (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5 && i!=6))
	                    {   
		                    LoadImageFromAsset("sprite_vert_02.png");	                    	
                    		verticalBitmap=image;	                            
	                    }
	                    
	                    if(randnumObjectType==3 && (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5 && i!=6))
	                    {   
		                    LoadImageFromAsset("sprite_vert_03.png");	                    	
                    		verticalBitmap=image;	                            
	                    }
	                    
	                    if(randnumObjectType==4 && (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5 && i!=6))
	                    {   
		                    LoadImageFromAsset("sprite_vert_04.png");	                    	
                    		verticalBitmap=image;	                            
	                    }
	                    
	                    if(randnumObjectType==5 && (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5 && i!=6))
	                    {   
		                    LoadImageFromAsset("sprite_vert_05.png");	                    	
                    		verticalBitmap=image;	                            
	                    }
	                    
	                    if(randnumObjectType==6 && (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5 && i!=6))
	                    {   
		                    LoadImageFromAsset("sprite_vert_06.png");	                    	
                    		verticalBitmap=image;	                            
	                    }
	                    
	                    if(randnumObjectType==7 && (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5 && i!=6))
	                    {   
		                    LoadImageFromAsset("sprite_vert_07.png");	                    	
                    		verticalBitmap=image;	                            
	                    }
                	}
					
                	
                	// The object receives the sprite from this pass along with its random column,
                	// speed, value from 0 to 2, value from 50 to 255 and the shared direction
                	// setting.
                	Point curstartPoint = new Point(randnumStartPoint, -150);		
                	_movingobjects_vert.add(new VerticalObject(verticalBitmap,
							VERTICAL_OBJECT_FPS, VERTICAL_OBJECT_FRAMES,							
							curstartPoint,
							randnumSpeed,
							randnumObjectTrek,
							randnumProzrach,
							DIRECTION_Y_SECONDOBJECT));                                	                                                
                }
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	        try {
				// Numeric settings stored as ints, with the same defaults as the field
				// initialisers.
				SPEED_PRIMEOBJECT = prefs.getInt("seekBarPreferenceSPEEDPRIMEOBJECT", 7);
				SPEED_SECONDOBJECTS = prefs.getInt("seekBarPreferenceSPEEDSECONDOBJECTS", 15);
				COUNT_PRIMEOBJECTS = prefs.getInt("seekBarPreferenceCOUNTPRIMEOBJECTS", 3);
				COUNT_SECONDOBJECTS = prefs.getInt("seekBarPreferenceCOUNTSECONDOBJECTS", 20);
				
				// These settings are stored as strings and parsed; a non-numeric value throws at
				// that line, so the fields assigned before it take their new values and the rest
				// keep their old ones.
				DIRECTION_Y_SECONDOBJECT = Integer.parseInt(prefs.getString(PREFERENCE_DIRECTION, "0"));
				ENABLEPRIME_PRIMEOBJECT = Integer.parseInt(prefs.getString(PREFERENCE_ENABLEPRIME, "255"));
				PATH_PRIMEOBJECT = Integer.parseInt(prefs.getString(PREFERENCE_PATHPRIME, "0"));
	        } catch (NumberFormatException e) {
	                SharedPreferences.Editor editor = prefs.edit();
	                editor.commit();
	        }

	        // A null key comes only from the constructor; any real change rebuilds every object
	        // and reloads all bitmaps with the new counts and speeds.
	        if(key != null) {
	        	initGraphics();
	        }			
		}
		
		@Override
		public void onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		currentTouchLocationX = event.getX();
		currentTouchLocationY = event.getY();
		// Only down and move events are handled; other actions just pass to the superclass.
		switch (action) {
		case MotionEvent.ACTION_DOWN: 
			currentTouch_swing_X = currentTouchLocationX;
		break;
		case MotionEvent.ACTION_MOVE:			
			
			// A drag to the right moves both windows right by 10 and 20 bitmap pixels per move
			// event, which makes the foreground layer travel twice as far, until the window
			// reaches the bitmap width minus its scaled screen width.
			if (currentTouchLocationX > currentTouch_swing_X) {
				
				if(prirostX < backgroundImage.getWidth()-(int)(screen_width*scalekoef_main))prirostX=prirostX+10;	
				if(prirostX_med < backgroundImage_med.getWidth()-(int)(screen_width*scalekoef_med))prirostX_med=prirostX_med+20;	
				
			}
			else {	
				
				// A drag left, or no horizontal change, steps both windows back while their offset
				// is still above 0.
				if(prirostX > 0 )prirostX=prirostX-10;
				if(prirostX_med > 0 )prirostX_med=prirostX_med-20;
				
			}                        
			// Stored after each step so the next move event compares against this position, not
			// the one from the down event.
			currentTouch_swing_X = currentTouchLocationX;
			break;
		}
		super.onTouchEvent(event);
	   }
		
		/**
		 * Decodes the asset into the shared image field and returns it; if opening fails the
		 * exception is printed and image keeps the previous bitmap.
		 */
		private Bitmap LoadImageFromAsset(String fileName) {
			
			try {
				ims = getAssets().open(fileName);
				image = BitmapFactory.decodeStream(ims);	                   
				ims.close();
	            
				} catch (IOException e) {
	                	e.printStackTrace();
	            }
	            
			return image;
		}
    }
}
