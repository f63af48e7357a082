/*
 * List adapter for the circle feed. setCircleLists supplies the rows and the server time string,
 * and getView binds one row at a time: nickname, identity badges, a diary or post label, publish
 * time relative to the server time, like and comment counts, essence and showcase marks, avatar,
 * up to three thumbnails and a divider. Tapping a row's header opens the user's home page, and
 * tapping its body opens PostsActivity with the content id and a type. setTimeMillis changes only
 * the current user's avatar URL, so a new value produces a different URL for that image.
 */
package cn.com.syrerel.yimei.module.circle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.CircleList.CircleData;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;
import cn.com.syrerel.yimei.module.infocenter.UserHomePageActivity;
import cn.com.syrerel.yimei.module.post.PostsActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.view.cropphoto.CircularImage;

import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.android.common.util.StringUtils;
import com.android.common.util.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CircleAdapter extends AbsBaseMulitiImgAdapter {

     /**
      * Null until setCircleLists is called, and getCount returns 0 while it is null.
      */
     private ArrayList<CircleData> circleDatas = null;
     /**
      * Server time in "yyyy-MM-dd HH:mm:ss", used as the reference point for each row's relative
      * publish time.
      */
     private String webTime = "";
     /**
      * Holds the comma-split thumbnail list of the row being bound, and is overwritten on each
      * getView call.
      */
     private String[] imageUrl;
     private String headURL;
     /**
      * headURL and userID are overwritten for every row; the click listener uses the final local
      * url instead.
      */
     private String userID = "";
     private long timeMillis = 0;//头像后缀时间戳
     /**
      * Avatars use these face options, while badges and thumbnails use the inherited
      * displayImageOptions.
      */
     private DisplayImageOptions headImageOptions = ImageLoaderOptionUtils.faceOptionInstance();
     
     public CircleAdapter(Activity context) {
          super(context);
    }

    public void setCircleLists(ArrayList<CircleData> circleDatas , String webTime) {

         this.circleDatas = circleDatas;
         this.webTime = webTime;
    }
    
    public void setTimeMillis(long timeMillis){
    	this.timeMillis=timeMillis;
    }

    @Override
    public int getCount() {

         return circleDatas==null? 0:circleDatas.size();
    }

    @Override
    public Object getItem(int position) {

         // Returns the position itself, not the CircleData at that position.
         return position;
    }

    @Override
    public long getItemId(int position) {

         return position;
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {

         ViewHolder holder;
         // Builds the holder only for new views; recycled views reuse the holder stored as their
         // tag.
         if (convertView == null) {
              holder = new ViewHolder();
              convertView = inflater.inflate(R.layout.circle_list_item, null);  
              holder.head=(RelativeLayout) convertView.findViewById(R.id.rl_circle_head);
              holder.body=(LinearLayout) convertView.findViewById(R.id.ll_circle_body);
              holder.avatar = (CircularImage) convertView.findViewById(R.id.iv_circle_avatar);
              holder.laudCount = (TextView) convertView.findViewById(R.id.tv_circle_laudCount);
              holder.commentCount = (TextView) convertView.findViewById(R.id.tv_circle_commentCount);
              holder.title = (TextView) convertView.findViewById(R.id.tv_circle_list_title);
              holder.titleType = (TextView) convertView.findViewById(R.id.tv_circle_list_titleType);
              holder.llayout_identity=(LinearLayout) convertView.findViewById(R.id.llayout_identity);//用户身份布局
              holder.name = (TextView) convertView.findViewById(R.id.tv_circle_username);
              holder.time = (TextView) convertView.findViewById(R.id.tv_circle_list_time);
              holder.jinghua = (ImageView) convertView.findViewById(R.id.iv_circle_jingghua);
              holder.saidan = (ImageView) convertView.findViewById(R.id.iv_circle_saidan);
              holder.img1 = (ImageView) convertView.findViewById(R.id.iv_circle_list_img1);
              holder.img2 = (ImageView) convertView.findViewById(R.id.iv_circle_list_img2);
              holder.img3 = (ImageView) convertView.findViewById(R.id.iv_circle_list_img3);
              holder.driver = (TextView) convertView.findViewById(R.id.tv_driver);
              convertView.setTag(holder);
         } else {
              holder = (ViewHolder) convertView.getTag();
         }
         
         // All three thumbnails start hidden so a recycled view does not show the previous row's
         // images; ivArray is rebuilt so the loop can index them.
         holder.img1.setVisibility(View.GONE);
         holder.img2.setVisibility(View.GONE);
         holder.img3.setVisibility(View.GONE);
         holder.ivArray = new ImageView[] { holder.img1, holder.img2,
                   holder.img3 };

         holder.name.setText(circleDatas.get(position).getNickName());//用户昵称
         String[] userTypeImage = circleDatas.get(position).getUserTypeImage();//获取用户身份标识数组
         // Old badges are removed, then one 29x13 dp ImageView with a 2 dp right margin is added
         // per URL; for example, two URLs give two badges in order.
         if(userTypeImage!=null&&userTypeImage.length>0){
        	 holder.llayout_identity.removeAllViews();
        	 for (int i=0;i<userTypeImage.length;i++){
        		 ImageView iv_userIdentity=new ImageView(context);//动态生成布局
        		 LayoutParams params= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        		 params.gravity=16;//center_vertical
        		 params.rightMargin=DisplayUtils.convertDIP2PX(context,2);
        		 params.width=DisplayUtils.convertDIP2PX(context,29);
        		 params.height=DisplayUtils.convertDIP2PX(context,13);
        		 iv_userIdentity.setLayoutParams(params);
        		 holder.llayout_identity.addView(iv_userIdentity);//加入布局
        		 ImageLoader.getInstance().displayImage(userTypeImage[i], iv_userIdentity, displayImageOptions);//加载图片
        	 }
         }else{
        	 holder.llayout_identity.removeAllViews();//如果没有则清空识别标识布局
         }
         // Type "1" is labelled as a diary, and any other value, null included, is labelled as a
         // post.
         if(circleDatas.get(position).getType()!=null&&circleDatas.get(position).getType().equals("1")){
        	 holder.titleType.setText("日记");
         }else{
        	 holder.titleType.setText("帖子");
         }
         holder.title.setText(circleDatas.get(position).getTitle());//标题
         
         // Both times are parsed with the same pattern, and the difference is formatted by
         // TimeUtils.getTime, which is passed 2 unchanged as its third argument.
         long  serverTime=TimeUtils.stringToLong(webTime,"yyyy-MM-dd HH:mm:ss");     
         long pubTime=TimeUtils.stringToLong(circleDatas.get(position).getDateTime(),"yyyy-MM-dd HH:mm:ss");     
         holder.time.setText(TimeUtils.getTime(serverTime,pubTime,2));
         
         holder.laudCount.setText(circleDatas.get(position).getLaudCount()+"");//点赞数
         holder.commentCount.setText(circleDatas.get(position).getCommentCount()+"");//评论数
         
         // A count of zero hides its TextView entirely.
         if(circleDatas.get(position).getCommentCount()==0){
        	 holder.commentCount.setVisibility(View.GONE);
         }else{
        	 holder.commentCount.setVisibility(View.VISIBLE);
         }
         if(circleDatas.get(position).getLaudCount()==0){
        	 holder.laudCount.setVisibility(View.GONE);
         }else{
        	 holder.laudCount.setVisibility(View.VISIBLE);
         }
         
          // The essence mark uses INVISIBLE and keeps its space, while the showcase mark below
          // uses GONE and takes none.
          if (1 == circleDatas.get(position).getIsessence()){  //加精
               holder.jinghua.setVisibility(View.VISIBLE);
          }else{
               holder.jinghua.setVisibility(View.INVISIBLE);
          }
          if (1 == circleDatas.get(position).getIspublicationPhoto()){ //晒单
        	  holder.saidan.setVisibility(View.VISIBLE);
          }else{
        	  holder.saidan.setVisibility(View.GONE);//不占位
          }

         //启动头像加载
         userID = circleDatas.get(position).getUserID();
         String headPre = "http://i8.face-cdn.example/images/upload/upc/face/";
         
		 // The avatar URL is the fixed prefix, then the userID as processed by
		 // StringUtils.divisionByP with 2 and "/", then "/", the userID and "_50x50".
		 String temp = StringUtils.divisionByP(userID, 2, "/");
		 final String url = headPre + temp + "/" + userID + "_50x50";
         headURL = url;
         // Only the logged-in user's avatar gets the time query from setTimeMillis.
         if(userID.equals(AccountUtils.getUserID(context))){
        	 headURL =headURL+"?time="+timeMillis;
         }
         
         imageLoader.displayImage(headURL, holder.avatar,headImageOptions);

         if (circleDatas.get(position).getImageUrl() != null) {
              imageUrl = circleDatas.get(position).getImageUrl().split(",");
         }

         //动态计算图片宽高
         int width = (Env.screenWidth - DisplayUtils.convertDIP2PX(context, 52)) / 3;

         LayoutParams lp11 = new LinearLayout.LayoutParams(width, width);
         holder.img1.setLayoutParams(lp11);

         LayoutParams lp12 = new LinearLayout.LayoutParams(width, width);
         // img2 and img3 share one params object with a 13 dp left margin, and img1 has no margin.
         lp12.setMargins(DisplayUtils.convertDIP2PX(context, 13), 0, 0, 0);
         holder.img2.setLayoutParams(lp12);
         holder.img3.setLayoutParams(lp12);

         if (circleDatas.get(position).getImageUrl() != null && !circleDatas.get(position).getImageUrl().equals("")){
        	 // At most three URLs are shown, and any extra entries in the list are ignored.
        	 for (int i = 0; i < imageUrl.length && i < 3; i++) {
	        	 if (imageUrl[i] != null){
	        		 imageLoader.displayImage(imageUrl[i], holder.ivArray[i],displayImageOptions);//加载图片
	        		 holder.ivArray[i].setVisibility(View.VISIBLE);
	        	 } else {
	        		 holder.ivArray[i].setVisibility(View.GONE);
	        	 }
        	 }
         }else{
             holder.img1.setVisibility(View.GONE);
             holder.img2.setVisibility(View.GONE);
             holder.img3.setVisibility(View.GONE);
         }

        // The last row hides its divider.
        if(position == circleDatas.size()-1){
            holder.driver.setVisibility(View.GONE);
        }else{
            holder.driver.setVisibility(View.VISIBLE);
        }
        
       //跳转到用户个人中心
       holder.head.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
              Bundle bundle = new  Bundle();
              bundle.putString("userID",circleDatas.get(position).getUserID());
              bundle.putString("headUrl",url);
              IntentUtils.startActivity((Activity) context, UserHomePageActivity.class, bundle);
           }
         });
       
       holder.body.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
              Bundle bundle = new  Bundle();
              bundle.putString("contentID", circleDatas.get(position).getContentID());
              bundle.putString("contentType", circleDatas.get(position).getType());
              bundle.putString("userID", circleDatas.get(position).getUserID());
              String type = circleDatas.get(position).getType();
              // An empty type and "2" both open PostsActivity with type 2. "1" opens it with type
              // 1 and the nickname. Any other value starts nothing.
              if(TextUtils.isEmpty(type)){
                 bundle.putInt("type",2);
                 IntentUtils.startActivity((Activity) context, PostsActivity.class, bundle);
               
              }else if("1".equals(type)){
                 bundle.putInt("type",1);
                 bundle.putString("userName", circleDatas.get(position).getNickName());
                 IntentUtils.startActivity((Activity) context, PostsActivity.class, bundle);
                 
              }else if("2".equals((circleDatas.get(position).getType()))){
                 bundle.putInt("type",2);
                 IntentUtils.startActivity((Activity) context, PostsActivity.class, bundle);
              }
           }
        });

         return convertView;
    }

    /**
     * 将图片地址替换为200x200缩略图地址
     * 
     * @param res
     *            源图片路径
     * @return 替换后的图片路径
     */
    private String replaceStr(String res) {

         // An empty or null input returns an empty string. Otherwise three substitutions run in
         // order: "imgw" becomes "imgrt", "c0" gets the 200x200 scaling segment, and "_1024x1024"
         // is removed.
         String des = "";
         if (!TextUtils.isEmpty(res)) {
              des = res.replace("imgw", "imgrt")
            		   .replace("c0", "c0/spcgroup/proportion_200x200,qua_80") //proportion:按比例缩放图片,_200x200：宽x高 qua_80：品质
                        .replace("_1024x1024", "");
         }
         return des;
    }

    /**
     * Caches a row's child views in its tag, so binding a recycled view avoids repeated
     * findViewById calls.
     */
    private class ViewHolder {

         private RelativeLayout head;//头部，头像和用户名
         private LinearLayout body;//内容
         private CircularImage avatar;//自定义圆形图片
         private TextView laudCount;//点赞数
         private TextView commentCount;//评论数
         private TextView title;
         private TextView titleType;
         private LinearLayout llayout_identity;//用户身份图片列表
         private TextView name;
         private TextView time;
         private ImageView jinghua;//精华
         private ImageView saidan;//晒单
         private TextView driver;
         private ImageView img1;
         private ImageView img2;
         private ImageView img3;
         /**
          * Holds img1 to img3 in order so the thumbnail loop can address them by index 0 to 2.
          */
         private ImageView[] ivArray = null;
    }
}
