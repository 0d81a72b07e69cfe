package com.fendavo.sharecom.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fendavo.sharecom.R;

import java.util.Random;

/**
 * 生成验证码工厂
 */
public class VerifyCodeFactory {

	/**
	 * Context
	 */
    private Context mContext;
    /**
     * random
     */
    private Random random;
    /**
     * paint
     */
    private Paint mPaint;
    /**
     * char[] mChars
     */
    private char[] mChars;
    /**
     * VerifyCodeFactory
     */
    private static VerifyCodeFactory verifyCodeFactory;

    /**
     * constructor 
     * @param context Context
     */
    private VerifyCodeFactory(Context context) {
    	// The context is kept for the life of the singleton and is used for every later bitmap and
    	// text size lookup.
    	mContext = context;
        // 初始化对象
        random = new Random();
        mPaint = new Paint();
        // 设置字体大小
        mPaint.setTextSize(mContext.getResources().getDimension(R.dimen.font25));
        // 设置字体颜色
        mPaint.setColor(Color.BLUE);

        /**
         *  初始化要用的数字和字母
         */
        mChars = new char[36];
        // Indices 0 to 9 hold '0' to '9'.
        for (int i = 0; i <= 9; i++) {
            mChars[i] = (char) ('0' + i);
        }
        // Indices 10 to 35 hold 'A' to 'Z', so 10 gives 'A' and 35 gives 'Z'. This gives 36
        // symbols in total, which matches nextInt(36) in getCode.
        for (int j = 10; j <= 35; j++) {
            mChars[j] = (char) ('A' + j - 10);
        }
    }

    /**
     * getInstance
     * @param context Context
     * @return VerifyCodeFactory
     */
    public static VerifyCodeFactory getInstance(Context context) {
    	// This lazy creation is not synchronized. Only the first caller's context is used, and
    	// later contexts are ignored.
    	if (verifyCodeFactory == null) {
    		verifyCodeFactory = new VerifyCodeFactory(context);
    	}
    	return verifyCodeFactory;
    }

    /**
     * 生成验证码
     * @return VerifyCodeItem
     */
    public VerifyCodeItem createVerifyCode() {
    	VerifyCodeItem item = new VerifyCodeItem();
        String code = getCode();
        item.setCode(code);
        item.setBitmap(getBitmap(code));
        return item;
    }

    /**
     * getBitmap
     * @param code String
     * @return Bitmap
     */
    private Bitmap getBitmap(String code) {
    	// 宽和高
    	int width = (int) mContext.getResources().getDimension(R.dimen.verify_code_width);
    	// 宽和高
    	int height = (int) mContext.getResources().getDimension(R.dimen.verify_code_height);
    	// 创建一个画布
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 设置背景色
        canvas.drawColor(0xffcffdfe);
        // 每个字符所占的宽度
        int charWidth = (width - 10) / 4;
        // The four cells must match the four characters from getCode. There is a 5px margin on
        // each side, so a width of 210 gives charWidth = 50.
        for (int i = 0; i < 4; i++) {
            // 当前字符
        	String text = "" + code.charAt(i);
            // 设置随机字体样式
            randomTextStyle(mPaint);
            // 获得字宽
            float measureText = mPaint.measureText(text);
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            float textHeight = metrics.descent - metrics.ascent;
            // x centres the glyph in its cell at i*charWidth + 5 + charWidth/2 - glyphWidth/2. The
            // baseline y centres the ascent-to-descent box vertically. charWidth/2 is integer division.
            canvas.drawText("" + code.charAt(i), (float) i * charWidth + 5
                            + charWidth / 2 - measureText / 2, height / 2
                            + textHeight / 2 - metrics.descent, mPaint);
        }

        // 画干扰点
        for (int i = 0; i < 60; i++) {
            // 每次都创建一个画笔
        	Paint paint = new Paint();
            // 粗细
        	paint.setStrokeWidth(2);
            // 颜色
            paint.setColor(Color.BLUE);
            // 某处位置
            canvas.drawPoint(random.nextInt(width), random.nextInt(height), paint);
        }

        return bitmap;
    }

    /**
     * 设置随机字体样式
     * @param paint Paint
     */
    private void randomTextStyle(Paint paint) {
        // 一半的时间打开字体加粗
        paint.setFakeBoldText(random.nextBoolean());
        // Text is skewed 0.4 left or right at random.
        float skewX = 0.4f;
        skewX = random.nextBoolean() ? skewX : -skewX;// 倾斜角取正还是负
        paint.setTextSkewX(skewX);
    }

    /**
     * 返回验证码
     * @return
     */
    private String getCode() {
    	StringBuilder sb = new StringBuilder();
        // There are four symbols, each picked uniformly from 36, so there are 36^4 = 1,679,616
        // possible codes.
        for (int i = 0; i < 4; i++) {
            sb.append(mChars[random.nextInt(36)]);
        }
        return sb.toString();
    }
    
    /**
     * This is an inner class, so every item holds a reference to the factory.
     */
    public class VerifyCodeItem {
    	
    	private String code;
    	private Bitmap bitmap;
    	
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public Bitmap getBitmap() {
			return bitmap;
		}
		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		
		/**
		 * After destroy, getBitmap returns null.
		 */
		public void destroy() {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
    }

}
