/*
 * Bottom popup with a grid of five share targets: WeChat friend, WeChat moments, Weibo, QQ and
 * Qzone. The caller supplies the share helpers in the constructor. setShareMsg stores the message
 * and prepares a thumbnail in the same way as the share dialog, and must run before a tap. The
 * grid's click handler reads the tapped view's tag as an index and picks a text, image or web
 * share from the fields that are not null, then closes the popup.
 */
package cn.edu.evmenex.career.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.edu.evmenex.career.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SharePopupWindow extends PopupWindow {
	
	private ShareWeibo shareWeibo;
	private ShareWeChat shareWeChat;
	private ShareQQ shareQQ;
	
	private String mContent;
	private String mTitle;
	private String mDescription;
	private String mUrl;
	private String mThumbUrl;
	private Bitmap mBitmap;
	private Bitmap mThumb;
	
	private Context mContext;
	
	private GridView gridView;
	
    private View mMenuView;
    
    /**
     * Resolved once, when the class loads.
     */
    private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    
    LayoutInflater inflater;
    
    public SharePopupWindow(Activity context, ShareWeibo shareWB, ShareWeChat shareWC, ShareQQ shareqq)
    {
        super(context);
        
        this.mContext = context;
        
        this.shareWeibo = shareWB;
        this.shareWeChat = shareWC;
        this.shareQQ = shareqq;
        
        inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        mMenuView = inflater.inflate(R.layout.share_popup, null);
        
        setContentView(mMenuView);
        
        // Full width, with height wrapping the layout; setFocusable lets the popup take focus, for
        // example to receive the Back key.
        setWidth(LayoutParams.FILL_PARENT);

        setHeight(LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        
        setAnimationStyle(R.style.PopupAnimation);
        
        // Semi-transparent black (alpha 0xb0, about 69% opaque) that dims the area around the
        // panel.
        ColorDrawable dw = new ColorDrawable(0xb0000000);

        setBackgroundDrawable(dw);
        
        // Dismisses when a finger lifts above the top of popLayout, in the dimmed area. Returning
        // true consumes every touch on the menu view.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                int height = mMenuView.findViewById(R.id.popLayout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }                 
                return true;
            }
        });
        
        
        
        gridView = (GridView)mMenuView.findViewById(R.id.myGrid);
        // The order here fixes the index values 0 to 4 that the click handler switches on. The
        // handler expects each clicked view's tag to be an Integer equal to this position.
        ArrayList<Integer> dataList = new ArrayList<Integer>();
        dataList.add(R.drawable.share_icon_wechat);
        dataList.add(R.drawable.share_icon_moments);
        dataList.add(R.drawable.share_icon_sina);
        dataList.add(R.drawable.share_icon_qq);
        dataList.add(R.drawable.share_icon_qqzone);
        
        SharePopupAdapter adapter = new SharePopupAdapter(context, dataList, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mContent == null&& mUrl == null&&mBitmap == null){
					Toast.makeText(mContext, mContext.getString(R.string.share_isempty), Toast.LENGTH_SHORT).show();
					dismiss();
					return;
				}
				int i =(Integer)v.getTag();
				// Cases 0 and 1 differ only in the WeChat boolean argument. WeChat prefers a
				// bitmap over a URL, while QQ checks the URL first.
				switch(i){
				case 0:
					if(mUrl==null&&mBitmap==null){//文本
						shareWeChat.shareText(mContent, false);
					}else if(mBitmap!=null){//图片
						shareWeChat.shareImage(mBitmap, false);
					}else if(mUrl!=null){//web
						shareWeChat.shareWeb(mUrl, mTitle, mDescription, mThumb, false);
					}		
					break;
				case 1:
					if(mUrl==null&&mBitmap==null){//文本
						shareWeChat.shareText(mContent, true);
					}else if(mBitmap!=null){//图片
						shareWeChat.shareImage(mBitmap, true);
					}else if(mUrl!=null){//web
						shareWeChat.shareWeb(mUrl, mTitle, mDescription, mThumb, true);
					}
					break;
				case 2:
					// Weibo gets every field and chooses the form of the share itself.
					shareWeibo.share(mContent, mBitmap, mTitle, mDescription, mUrl, mThumb);					
					break;
				case 3:
					if(mUrl==null&&mBitmap==null){//文本
						// A text-only QQ share sends the content as title and summary, with the
						// fixed fallback link and image.
						shareQQ.shareToQQ(mContent, mContent, Constants.OFFICIAL_WEB, Constants.OFFICIAL_IMAGE);
					}else if(mUrl!=null){//web
						shareQQ.shareToQQ(mTitle, mDescription,mUrl, mThumbUrl);
					}else if(mBitmap!=null){//图片
						shareQQ.shareToQQ(mThumbUrl);
					}
					break;
				case 4:
					if(mUrl==null&&mBitmap==null){//文本
						shareQQ.shareToQzone(mContent, mContent, Constants.OFFICIAL_WEB,Constants.OFFICIAL_IMAGE);
					}else{
						// Any Qzone share that is not text-only goes out as a web share with the
						// thumbnail link or file path.
						shareQQ.shareToQzone(mTitle, mDescription, mUrl, mThumbUrl);
					}					
					break;
				}
				dismiss();
			}
		});
        gridView.setAdapter(adapter);

    }

    /**
	 * 缩略图没有链接时，先把bitmap转成文件，然后根据文件的路径发
	 * @param content 文字
	 * @param bitmap 图片
	 * @param title WEB标题
	 * @param description WEB描述
	 * @param url WEB网址
	 * @param thumb 缩略图
	 * @param thumbUrl 缩略图链接
	 */
	public void setShareMsg(String content, Bitmap bitmap,String title,String description,String url, Bitmap thumb,String thumbUrl){
		// A thumbnail link wins over a thumbnail bitmap; a bitmap is written to the fixed file
		// external storage root / app name / tmp.png, and each call overwrites it.
		if(thumbUrl!=null){//如果有分享图片链接，使用图片链接
			byte[] array = Util.getHtmlByteArray(thumbUrl);
			mThumbUrl = thumbUrl;
			mThumb = BitmapFactory.decodeByteArray(array, 0, array.length);
		}else if(thumb!=null){//否则使用bmp文件存储，得到文件路径
			//sd card
	    	File appDir;
	    	appDir = new File(SDCARD_ROOT + "/" + mContext.getString(R.string.app_name));
	    	if (!appDir.exists()) 
	    		appDir.mkdir();   
	    	File out = new File(SDCARD_ROOT + "/" + mContext.getString(R.string.app_name) + Constants.TMP_THUMB_PATH);  
			try (OutputStream outStream = new FileOutputStream(out)) {
				byte[] data = Util.bmpToByteArray(thumb, false); 
			    outStream.write(data); 
			    outStream.flush();  
			    // The path is stored only when the write succeeded.
			    mThumbUrl=out.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed write leaves no link, but mThumb still holds the bitmap for WeChat web
				// shares.
				mThumbUrl = null;
			}
			mThumb = thumb;
		}else{
			mThumb = null;
			mThumbUrl = null;
		}
		
		// All fields are replaced on each call, nulls included, and those nulls decide the branch
		// the click handler takes.
		this.mContent = content;
		this.mBitmap = bitmap;
		this.mTitle=title;
		this.mDescription=description;
		this.mUrl=url;
	}

}
