/*
 * Dialog that lists share targets and sends the stored message through the WeChat or QQ helper.
 * initialShare creates the static helpers, which all dialogs share, then returns a new dialog.
 * setShareMsg must run before the user taps a row: it stores the content and prepares a thumbnail,
 * either downloaded from a URL or written from a bitmap to a file. In onCreate, each row's click
 * handler picks a text, image or web share. The choice depends on which of the content, bitmap and
 * URL fields are null. The dialog then closes.
 */
package cn.edu.evmenex.career.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evmenex.career.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ShareDialog extends Dialog{
	
	private Context mContext;
	/**
	 * Static, so every dialog instance uses the helper pair built in initialShare.
	 */
	private static ShareQQ shareQQ;
	private static ShareWeChat shareWeChat;
	private ListView lv;
	
	private String mContent;
	private String mTitle;
	private String mDescription;
	private String mUrl;
	private String mThumbUrl;
	private Bitmap mBitmap;
	private Bitmap mThumb;
	
	/**
	 * Resolved once, when the class loads.
	 */
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	public ShareDialog(Context ctx) {
		super(ctx);
		this.mContext = ctx;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or the window feature cannot
		// be applied.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_dialog);
		setCanceledOnTouchOutside(true);
        lv = (ListView)findViewById(R.id.dialogList);
        // titles and icons are parallel lists, so index i of each forms row i, and that index is
        // the position the click handler receives.
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(mContext.getString(R.string.share_to_wechat_friend));
        titles.add(mContext.getString(R.string.share_to_wechat_moment));
        ArrayList<Integer> icons = new ArrayList<Integer>();
        icons.add(R.drawable.share_icon_wechat);
        icons.add(R.drawable.share_icon_moments);
        ListAdapter adapter = new ListAdapter(mContext, titles, icons);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no text, URL or bitmap there is nothing to send, so the user gets a toast
				// and the dialog closes.
				if(mContent == null&& mUrl == null&&mBitmap == null){
					Toast.makeText(mContext, mContext.getString(R.string.share_isempty), Toast.LENGTH_SHORT).show();
					dismiss();
					return;
				}
				// Rows 0 and 1 make the same WeChat calls and differ only in the final boolean
				// argument.
				switch(position){
				case 0:
					// For WeChat a bitmap wins over a URL. Example: if both are set, shareImage is
					// called. Text is sent only when both are null.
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
				case 3:
					if(mUrl==null&&mBitmap==null){//文本
						// A text-only QQ share passes the content as both title and summary, with
						// the fixed fallback link and image.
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
						// stored thumbnail link.
						shareQQ.shareToQzone(mTitle, mDescription, mUrl, mThumbUrl);
					}					
					break;
				}
				dismiss();
			}
        	
        });
	}
	
	public ShareWeChat getWeChat(){
		return shareWeChat;
	}
	
	/**
	 * The helpers are rebuilt, as a pair, only when either one is null. They get the context of
	 * that call, and later calls reuse them.
	 */
	public static ShareDialog initialShare(Context ctx){
		if(shareQQ==null||shareWeChat==null){			
			shareWeChat = new ShareWeChat(ctx);
			shareQQ = new ShareQQ(ctx);			
		}
		return new ShareDialog(ctx);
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
		// A thumbnail link takes precedence over a thumbnail bitmap. The bytes fetched from the
		// link are decoded into mThumb.
		if(thumbUrl!=null){//如果有分享图片链接，使用图片链接
			byte[] array = Util.getHtmlByteArray(thumbUrl);
			mThumbUrl = thumbUrl;
			mThumb = BitmapFactory.decodeByteArray(array, 0, array.length);
		}else if(thumb!=null){//否则使用bmp文件存储，得到文件路径
			//sd card
	    	File appDir;
	    	// The thumbnail file is external storage root / app name / tmp.png, so each call
	    	// overwrites the same file.
	    	appDir = new File(SDCARD_ROOT + "/" + mContext.getString(R.string.app_name));
	    	// mkdir creates only this last folder level.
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
				// If writing fails, the link is cleared but mThumb keeps the bitmap, so WeChat web
				// shares still get a thumbnail.
				mThumbUrl = null;
			}
			mThumb = thumb;
		}else{
			// Clearing both fields stops a thumbnail from an earlier message carrying over.
			mThumb = null;
			mThumbUrl = null;
		}
		
		// Every field is overwritten on each call, nulls included, and those nulls decide which
		// branch the click handler takes.
		this.mContent = content;
		this.mBitmap = bitmap;
		this.mTitle=title;
		this.mDescription=description;
		this.mUrl=url;
	}
	
/**
 * Row count comes from titles, so icons must have at least as many entries.
 */
class ListAdapter extends BaseAdapter{
    	
    	ArrayList<String> titles;
    	ArrayList<Integer> icons;
    	Context mContext;
    	
    	
    	public ListAdapter(Context ctx, ArrayList<String> title, ArrayList<Integer> icon){
    		this.mContext = ctx;
    		this.titles = title;
    		this.icons = icon;
    	}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when none is recycled, and caches its child views in a
			// ViewHolder tag for reuse.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.share_dialog_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is applied as the ImageView's background, not its image source.
			holder.icon.setBackgroundResource(icons.get(position));
			holder.title.setText(titles.get(position));
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon;
			TextView title;
		}
    }

	
}
