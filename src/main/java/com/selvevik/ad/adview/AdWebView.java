/*
 * Shows an ad landing page in one of two modes, chosen by the "isItl" intent extra: a fullscreen
 * landscape video player built from an S2sEntity, or a WebView with a bottom toolbar of back,
 * forward, refresh/stop, share and close buttons. In web mode, onCreate reads the link and related
 * extras. It hands tel:, market and plain-http mp3/mp4 links to other apps through handleUrl, and
 * loads any other link in the WebView. The adapter registered under the "sendClickSingleton" key
 * is notified through notifyPageComplete, either at once when a link is handed off or by a
 * PageCompleteTask scheduled 2 seconds after creation; the body of notifyPageComplete runs at most
 * once. In video mode, setupVideo builds the view tree, and startPlayback, PlaybackMonitor and
 * CountdownUpdater share the playing, updatePaused, videoView and countdownText fields to show the
 * remaining time once a second.
 */
package com.selvevik.ad.adview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.interstitial.AdSendCounter;
import com.selvevik.ad.model.obj.S2sEntity;
import com.selvevik.ad.splash.AdSplash;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.AdUtilTool;
import com.selvevik.ad.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdWebView extends Activity {
    
    /**
     * Landing URL from the "link" extra; it is passed to handleUrl, loaded by the WebView and sent
     * by shareLink.
     */
    String linkUrl;
    BottomBar bottomBar;
    BitmapDrawable barBackground;
    BitmapDrawable barBackgroundPressed;
    WebView webView;
    /**
     * Kept as fields because updateNavigationButtons and showLoadingState later swap their images,
     * ids and touch listeners; the share and close buttons never change, so they stay local to
     * addToolbarButtons.
     */
    ImageView backButton, nextButton, refreshButton;

    /**
     * Set only in non-splash web mode, from the "durl", "rurl", "iurl" and "pkg" extras; they stay
     * null for splash pages and in video mode.
     */
    String downloadUrl;
    String redirectUrl;
    String installUrl;
    String packageName;
    
    /**
     * Key of this interstitial in the AdSendCounter map; onCreate finishes when it is empty, and
     * onDestroy removes the entry under it.
     */
    String sendCount;
    /**
     * True while the refresh button shows the pause image with id 6 (showLoadingState), false once
     * updateNavigationButtons gives it the refresh image and id 3.
     */
    boolean paused = false;
    
    /**
     * Registry key of the adapter waiting for the page-complete notice; when it is null or empty,
     * no notice is sent and no timer is scheduled.
     */
    private String singletonKey;
    /**
     * Latches on the first notifyPageComplete call, so the adapter is notified at most once even
     * if both the timer and another path report completion.
     */
    private boolean singletonHandled = false;
    
    //splash
    boolean isSplash = false;
    
    
    private S2sEntity s2sEntity;
    
    /**
     * Video-mode views created by setupVideo; they stay null in web mode, which makes
     * startPlayback and onWindowFocusChanged do nothing there.
     */
    AdVideoView videoView = null;
    TextView countdownText = null;
    ImageView closeButton = null;
    
    /**
     * Set by startPlayback and changed through setVideoPlaying; it stops a second call from
     * starting another monitor, and PlaybackMonitor keeps looping while it is true.
     */
    boolean playing = false;
    /**
     * -2 means the window has never lost focus, so gaining focus must not start the video; a value
     * >= 0 is the position saved on focus loss; -1 means that position was already restored.
     */
    private int savedPosition = -2;
    /**
     * Read by PlaybackMonitor on each pass; onWindowFocusChanged clears it when the window regains
     * focus.
     */
    boolean updatePaused = false;// 暂停倒计时更新标志
    private String chinesePattern = "[\\u4e00-\\u9fa5]"; //中文匹配模式
    /**
     * Holds the delayed page-complete task; cancelTimer drops it on completion and in onDestroy so
     * the task does not run after either.
     */
    private Timer timer;
    
    boolean active = true;  
    /**
     * Cache file path, filled in only when the entity gives a video extension; otherwise it stays
     * empty.
     */
    public String localVideoPath = "";
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it by
     * PlaybackMonitor run where views may be touched.
     */
    Handler handler = new Handler();
    
    /**
     * Read from the "isItl" extra; onCreate, onDestroy and onKeyDown all branch on it to pick
     * video mode over web mode.
     */
    private boolean isInterstitial = false;
    
    /**
     * Lets other classes set the flag that PlaybackMonitor loops on; setting it false ends that
     * thread's loop.
     */
    static void setVideoPlaying(AdWebView host, boolean playing) {
        host.playing = playing;
    }
    
    /**
     * Lets other classes replace the view that startPlayback, PlaybackMonitor, CountdownUpdater
     * and the focus handling all read.
     */
    static void setCurrentVideo(AdWebView host, AdVideoView videoView) {
        host.videoView = videoView;
    }
    
    final int handleUrl(String url) {
        
        // ACTION_DIAL only fills in the number in the dialer and places no call, so no call
        // permission is needed.
        if(url.startsWith("tel:")){
            try{
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            }catch(Exception e){
                L.w("AdsMOGO SDK","open tel err:"+e);
            }
        }else if(url.contains("market://")){
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            PackageManager pm = this.getPackageManager();
            // Starting only when some activity resolves the intent avoids
            // ActivityNotFoundException; if none does, a short toast is shown instead.
            if(pm.queryIntentActivities(intent, 0).size()>0){
                this.startActivity(intent);
            }else{
                Toast.makeText(this, "无可用市场", 200).show();
            }
        }else if((url.startsWith("http:") && url.toLowerCase().endsWith(".mp3"))||(url.startsWith("http:") && url.toLowerCase().endsWith(".mp4"))) {
            if(url.toLowerCase().endsWith(".mp3")) {//start mp3
                try {  
                    Intent intent = new Intent();  
                    intent.setAction(android.content.Intent.ACTION_VIEW);  
                    Uri uri = Uri.parse(url);
                    intent.setDataAndType(uri , "audio/*");  
                    startActivity(intent);  
                }
                catch (Exception e) {
                    L.e("AdsMOGO SDK", "splash startActivity err(mp3):"+e);
                } 
            }else if(url.toLowerCase().endsWith(".mp4")) {//start mp4
                try {  
                    Intent intent = new Intent();  
                    intent.setAction(android.content.Intent.ACTION_VIEW);  
                    Uri uri = Uri.parse(url);
                    intent.setDataAndType(uri , "video/*");  
                    startActivity(intent);  
                } catch (Exception e) {
                    L.e("AdsMOGO SDK", "splash startActivity err(mp4):"+e);
                } 
            }
        } else {
            return -1;
        }
        return 0;
    }
    
    /**
     * 添加按钮组件，后退、前进、刷新（暂停）、分享、关闭
     */
    private void addToolbarButtons(LinearLayout toolbar, LinearLayout.LayoutParams params) {
        // Each image is read from the classpath first, then from the app assets when that resource
        // is missing. An exception at any step skips all later steps, so buttons after that point
        // are not added.
        try{
            InputStream is = this.getClass().getResourceAsStream("/com/selvevik/ad/assets/webview_bar_bgimg.png");
            if(is == null){
                is = AdUtilTool.openAsset(this, "webview_bar_bgimg.png");
            }
            // Both bar backgrounds are kept in fields; barBackground is the background of all five
            // buttons.
            barBackground = new BitmapDrawable(is);
            is.close();
            
            is = this.getClass().getResourceAsStream("/com/selvevik/ad/assets/webview_bar_bgimg_prs.png");
            if(is == null){
                is = AdUtilTool.openAsset(this, "webview_bar_bgimg_prs.png");
            }
            barBackgroundPressed = new BitmapDrawable(is);
            is.close();
            
            is = this.getClass().getResourceAsStream("/com/selvevik/ad/assets/webview_bar_back_grey.png");
            if(is == null){
                is = AdUtilTool.openAsset(this, "webview_bar_back_grey.png");
            }
            
            BitmapDrawable backImg = new BitmapDrawable(is);
            is.close();
            
            is = this.getClass().getResourceAsStream("/com/selvevik/ad/assets/webview_bar_next_grey.png");
            if(is == null){
                is = AdUtilTool.openAsset(this, "webview_bar_next_grey.png");
            }
            
            BitmapDrawable nextImg = new BitmapDrawable(is);
            is.close();
            
            is = this.getClass().getResourceAsStream("/com/selvevik/ad/assets/webview_bar_pause.png");
            if(is == null){
                is = AdUtilTool.openAsset(this, "webview_bar_pause.png");
            }
            
            BitmapDrawable pauseImg = new BitmapDrawable(is);
            is.close();
            
            is = this.getClass().getResourceAsStream("/com/selvevik/ad/assets/webview_bar_share.png");
            if(is == null){
                is = AdUtilTool.openAsset(this, "webview_bar_share.png");
            }
            
            BitmapDrawable shareImg = new BitmapDrawable(is);
            is.close();
            
            is = this.getClass().getResourceAsStream("/com/selvevik/ad/assets/webview_bar_close.png");
            if(is == null){
                is = AdUtilTool.openAsset(this, "webview_bar_close.png");
            }
            
            BitmapDrawable closeImg = new BitmapDrawable(is);
            is.close();
            
            // Back and forward start with grey images and no touch listener, so touches do nothing
            // until updateNavigationButtons enables them.
            backButton = new ImageView(this);
            backButton.setId(1);
            backButton.setImageDrawable(backImg);
            backButton.setBackgroundDrawable(barBackground);
            backButton.setPadding(0, 12, 0, 12);
    
            nextButton = new ImageView(this);
            nextButton.setId(2);
            nextButton.setBackgroundDrawable(barBackground);
            nextButton.setImageDrawable(nextImg);
            nextButton.setPadding(0, 12, 0, 12);
    
            // The refresh button starts in the loading state, with the pause image and id 6, the
            // same state showLoadingState sets.
            refreshButton = new ImageView(this);
            refreshButton.setId(6);
            refreshButton.setImageDrawable(pauseImg);
            refreshButton.setBackgroundDrawable(barBackground);
            refreshButton.setPadding(0, 12, 0, 12);
    
            // Every button that gets a listener gets the same BarButtonTouchListener type, so only
            // the id tells them apart: 1 back, 2 next, 3 refresh, 4 share, 5 close, 6 pause.
            ImageView shareButton = new ImageView(this);
            shareButton.setId(4);
            shareButton.setImageDrawable(shareImg);
            shareButton.setBackgroundDrawable(barBackground);
            shareButton.setOnTouchListener(new BarButtonTouchListener(this));
            shareButton.setPadding(0, 12, 0, 12);
    
            ImageView closeButton = new ImageView(this);
            closeButton.setId(5);
            closeButton.setImageDrawable(closeImg);
            closeButton.setBackgroundDrawable(barBackground);
            closeButton.setOnTouchListener(new BarButtonTouchListener(this));
            closeButton.setPadding(0, 12, 0, 12);
            
            // All five buttons share the params with weight 1, so each gets an equal share of the
            // leftover toolbar width.
            toolbar.addView(backButton, params);
            toolbar.addView(nextButton, params);
            toolbar.addView(refreshButton, params);
            toolbar.addView(shareButton, params);
            toolbar.addView(closeButton, params);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Copies an HTTP response body into toFileName in 1 KB chunks and returns true. On any
     * IOException, including the 30-second connect and read timeouts, it deletes the partial file
     * and returns false. It blocks on network I/O, so it belongs off the main thread.
     */
    static public boolean downloadFile(String fromUrlString, String toFileName) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            HttpURLConnection conn;
            URL downFile = new URL(fromUrlString);
            conn = (HttpURLConnection) downFile.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.connect();
            inputStream = conn.getInputStream();
            fos = new FileOutputStream(toFileName);
            byte[] bytes = new byte[1024];
            int c;
            // The loop ends when read returns -1 at end of stream.
            while((c = inputStream.read(bytes)) > 0) {
                fos.write(bytes, 0, c);
            }
            fos.close();
            inputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // The partial file is deleted so that a later existence check does not mistake it for
            // a finished download.
            new File(toFileName).delete();
            return false;
        } finally {
            // The streams are closed again here because an exception can skip the closes in the
            // try block.
            try {
                if (fos != null) fos.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * A cancelled Timer accepts no new tasks, so the field is set to null, which also makes a
     * second call do nothing.
     */
    private void cancelTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    /**
     * Common handling actions for page completion.
     */
    final void notifyPageComplete(){
        // The timer is cancelled first so a pending delayed task cannot fire after completion has
        // already been reported another way.
        cancelTimer();
        // The flag is set before the adapter is called, so a repeated call returns without
        // notifying twice.
        if(!singletonHandled){
            singletonHandled = true;
            
            if(!TextUtils.isEmpty(singletonKey)){
                AdAdapterRegistry.getInstance();
                // The adapter is taken out of the registry as it is notified, so onDestroy later
                // finds nothing under the key.
                if(AdAdapterRegistry.getAdapterMap().containsKey(singletonKey)){
                    ((AdAdapter) AdAdapterRegistry.getAdapterMap().remove(singletonKey)).onPageComplete();
                }
            }
        }
    }
    
    /**
     * 分享当前链接
     */
    final void shareLink(){
        // Sends linkUrl as plain text through a chooser; the NEW_TASK flag starts the chosen app
        // in its own task.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, this.linkUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "选择分享方式"));
    }
    
    /**
     * Builds the video-mode screen from s2sEntity. It percent-encodes CJK characters in the URL,
     * picks a cached local file or the remote stream, wires the VideoView listeners, and lays out
     * the countdown and the optional close button. It does not call start; startPlayback shows the
     * overlays and starts the video.
     */
    private void setupVideo(){
        String videoUrl = s2sEntity.getVideoUrl();
        Pattern p =Pattern.compile(chinesePattern); //中文匹配模式
        Matcher fm = p.matcher(videoUrl);
        // The pattern has no groups, so groupCount is 0 and the inner loop runs once with the
        // whole one-character match. replaceAll swaps every copy of that character for its UTF-8
        // percent encoding, which is three %XX triplets for any character in this range.
        while (fm.find()) {
            for(int i=0;i<= fm.groupCount();i++){
                try {
                    videoUrl = videoUrl.replaceAll(fm.group(i), URLEncoder.encode(fm.group(i), "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Uri uri=Uri.parse(videoUrl); 
        countdownText = new TextView(this);
        // The countdown starts hidden; startPlayback, focus regain or CountdownUpdater make it
        // visible.
        countdownText.setVisibility(TextView.GONE);
        countdownText.setBackgroundColor(Color.argb(100, 128, 155, 173));
        countdownText.setTextColor(Color.WHITE);
        
        // A close button exists only when videoClosable is 1; otherwise closeButton stays null,
        // and every later use checks for that.
        if (s2sEntity.getVideoClosable() == 1) {
            closeButton = new ImageView(this);
            closeButton.setVisibility(ImageView.GONE);
            try {
                InputStream is = this.getClass().getResourceAsStream("/com/selvevik/ad/assets/adsmogo_fullad_close.png");
                if(is == null){
                    is = AdUtilTool.openAsset(this, "adsmogo_fullad_close.png");
                }
                
                BitmapDrawable closeImg = new BitmapDrawable(is);
                is.close();
                closeButton.setBackgroundDrawable(closeImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            closeButton.setOnClickListener(new CloseClickListener(this));
        }
        
        videoView=new AdVideoView(this); 
        RelativeLayout rl = new RelativeLayout(this);
        
        MediaController mc = new MediaController(this);
        mc.hide();
        
        // With an extension, the video is cached under the MD5 of the encoded URL. If the file is
        // missing, the remote URI plays and a VideoDownloadThread is started with the URL and
        // path; if it exists, the local copy plays.
        if(!TextUtils.isEmpty(s2sEntity.getVideoExt())){
            File vdir = new File("/sdcard/MOGO_VIDEO");
            if (!vdir.exists()) {
                vdir.mkdir();
            }
            String fname = AdUtilTool.getMd5(videoUrl);
            // Example: for extension "mp4" the path is the cache directory plus the URL's MD5 plus
            // ".mp4", so the same URL always maps to the same file.
            localVideoPath = "/sdcard/MOGO_VIDEO/" + fname + "." + s2sEntity.getVideoExt();
            File dFile = new File(localVideoPath);
            if(!dFile.exists()){
                videoView.setVideoURI(uri);
                new Thread(new VideoDownloadThread(this, videoUrl, localVideoPath)).start();//开启线程下载广告
            }else {
                videoView.setVideoPath(localVideoPath);//设置路径
            }
        }else {
            videoView.setVideoURI(uri);
        }
        videoView.setOnErrorListener(new VideoErrorListener(this));
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnTouchListener(new VideoTouchListener(this));
        RelativeLayout.LayoutParams rParams =new RelativeLayout.LayoutParams(
                 RelativeLayout.LayoutParams.WRAP_CONTENT,
                 RelativeLayout.LayoutParams.WRAP_CONTENT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            rParams.setMargins(0, 2, 2, 0);
          
        RelativeLayout.LayoutParams rParams2 =new RelativeLayout.LayoutParams(
                 RelativeLayout.LayoutParams.WRAP_CONTENT,
                 RelativeLayout.LayoutParams.WRAP_CONTENT);
        rParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rParams2.setMargins(0, 0, 0, 0);
        
        // Views added after the video draw above it: the countdown at the top left with a small
        // top margin, the close button at the top right.
        rl.addView(videoView);
        if(closeButton != null){
            rl.addView(closeButton, rParams2);
        }
        rl.addView(countdownText, rParams); 
        setContentView(rl);
    }
    
    /**
     * 页面加载完成后根据是否可以后退、前进更新工具栏按钮，并显示刷新按钮
     */
    final void updateNavigationButtons() {
        // Each direction button gets the active image and a listener when the WebView can move
        // that way, and the grey image with a null listener when it cannot. Then the refresh
        // button switches to its refresh image and id 3.
        try{
            paused = false;
            InputStream is;
            if(webView.canGoBack()){
                is = this.getClass().getResourceAsStream("/com/selvevik/ad/assets/webview_bar_back.png");
                if(is == null){
                    is = AdUtilTool.openAsset(this, "webview_bar_back.png");
                }
                backButton.setImageDrawable(new BitmapDrawable(is));
                is.close();
                backButton.setOnTouchListener(new BarButtonTouchListener(this));
            }else{
                is = this.getClass().getResourceAsStream("/com/selvevik/ad/assets/webview_bar_back_grey.png");
                if(is == null){
                    is = AdUtilTool.openAsset(this, "webview_bar_back_grey.png");
                }
                backButton.setImageDrawable(new BitmapDrawable(is));
                is.close();
                backButton.setOnTouchListener(null);
            }
            
            if(webView.canGoForward()){
                is = this.getClass().getResourceAsStream("/com/selvevik/ad/assets/webview_bar_next.png");
                if(is == null){
                    is = AdUtilTool.openAsset(this, "webview_bar_next.png");
                }
                nextButton.setImageDrawable(new BitmapDrawable(is));
                is.close();
                nextButton.setOnTouchListener(new BarButtonTouchListener(this));
            }else{
                is = this.getClass().getResourceAsStream("/com/selvevik/ad/assets/webview_bar_next_grey.png");
                if(is == null){
                    is = AdUtilTool.openAsset(this, "webview_bar_next_grey.png");
                }
                nextButton.setImageDrawable(new BitmapDrawable(is));
                is.close();
                nextButton.setOnTouchListener(null);
            }
            
            is = this.getClass().getResourceAsStream("/com/selvevik/ad/assets/webview_bar_refresh.png");
            if(is == null){
                is = AdUtilTool.openAsset(this, "webview_bar_refresh.png");
            }
            refreshButton.setImageDrawable(new BitmapDrawable(is));
            is.close();
            refreshButton.setId(3);
            refreshButton.setOnTouchListener(new BarButtonTouchListener(this));
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * 页面加载中，显示暂停按钮
     */
    final void showLoadingState() {
        try{
            // Returns the refresh button to the loading state: pause image and id 6, the opposite
            // of what updateNavigationButtons sets.
            paused = true;
            InputStream is = this.getClass().getResourceAsStream("/com/selvevik/ad/assets/webview_bar_pause.png");
            if(is == null){
                is = AdUtilTool.openAsset(this, "webview_bar_pause.png");
            }
            refreshButton.setImageDrawable(new BitmapDrawable(is));
            is.close();
            refreshButton.setId(6);
            refreshButton.setOnTouchListener(new BarButtonTouchListener(this));
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * 开始播放视频并启动倒计时
     */
    public final void startPlayback() {
        // Acts only after setupVideo has created the views, and only while not already playing, so
        // a repeated call starts no second monitor thread.
        if (videoView != null && countdownText != null && !playing) {
            // The flag is set before the monitor starts because the monitor's loop exits at once
            // when the flag is false.
            playing = true;
            new PlaybackMonitor(this).start();
            videoView.start();
            countdownText.setVisibility(TextView.VISIBLE);
            if(closeButton != null) {
                closeButton.setVisibility(ImageView.VISIBLE);
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The isItl extra picks the mode here, and onDestroy and onKeyDown branch on the same
        // flag.
        Intent intent = getIntent();
        isInterstitial = intent.getBooleanExtra("isItl", false);
        if(isInterstitial){
            L.d("AdsMOGO SDK", "adsmogowebview :　s2s video ");
            // requestWindowFeature must run before any content is set, and setupVideo sets the
            // content last.
            requestWindowFeature(Window.FEATURE_NO_TITLE);  
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                    WindowManager.LayoutParams.FLAG_FULLSCREEN); 
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏播放
            
            // If the extra cannot be read as an S2sEntity, the activity finishes without showing
            // anything.
            try {
                s2sEntity = (S2sEntity) intent.getSerializableExtra("s2s");
            }
            catch (Exception e) {
                L.e("AdsMOGO SDK", "AdInterstitialActivity getS2s err:"+e);
                finish();
                return;
            }
            
            sendCount = getIntent().getStringExtra("adsMogoInterstitialSendCount");
            
            // Both the entity and the send-count key are required; the key is what onDestroy uses
            // to clear this interstitial's counter entry.
            if(s2sEntity == null || TextUtils.isEmpty(sendCount)) {
                finish();
                L.e("AdsMOGO SDK", "AdInterstitialActivity s2s:"+s2sEntity+ " and adsMogoInterstitialSendCount:"+ sendCount);
                return;
            }
            
            setupVideo();
        }else {
            double density = AdScreenCalc.getDensity(this);
            
            double toolbarHeight = AdScreenCalc.convertToScreenPixels(43, density);
            double bottomBarHeight = AdScreenCalc.convertToScreenPixels(10, density);
            FrameLayout tl = new FrameLayout(this);
            LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            LayoutParams p10 = new LayoutParams(LayoutParams.MATCH_PARENT, (int)bottomBarHeight);
    
            bottomBar = new BottomBar(this);
            bottomBar.setVisibility(View.GONE);
    
            RelativeLayout rl = new RelativeLayout(this);
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The WebView is laid out above the view with id 51, so the toolbar must keep that id;
            // changing one means changing the other.
            rp.addRule(RelativeLayout.ABOVE, 51); // toolbar Id : 51
            RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) toolbarHeight);
            rp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    
            webView = new WebView(this);
            webView.setVerticalScrollBarEnabled(false);
    
            LinearLayout toolbar = new LinearLayout(this);
            toolbar.setId(51);
            toolbar.setOrientation(LinearLayout.HORIZONTAL);
            
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) toolbarHeight, 1.0f);
            
            lp2.gravity = Gravity.CENTER_VERTICAL;
            
            addToolbarButtons(toolbar, lp2);
            rl.addView(toolbar, rp2);
            rl.addView(webView, rp);
    
            tl.addView(rl, p);
            // Added after the main layout, the bottom bar overlays the top edge of the page and
            // stays hidden (GONE) until something shows it.
            tl.addView(bottomBar, p10);
    
            addContentView(tl, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    
            webView.setWebViewClient(new WebViewClientHandler(this));
            Bundle b = this.getIntent().getExtras();
            // With no extras there is no link to open, so the activity finishes and the views
            // built above are discarded.
            if(b == null) {
                finish();
                return;
            }
            this.linkUrl = b.getString("link");
            
            singletonKey = b.getString("sendClickSingleton");
    
            this.isSplash = b.getBoolean("isSplash", false);
            if(!isSplash) {
                L.d("AdsMOGO SDK", "adsmogowebview :　mogo public webview ");
                this.downloadUrl = b.getString("durl");
                this.redirectUrl = b.getString("rurl");
                this.installUrl = b.getString("iurl");
                this.packageName = b.getString("pkg");
            }else {
                L.d("AdsMOGO SDK", "adsmogowebview :　mogo splash webview ");
            }
            
            // Any earlier timer is cancelled, so only one delayed PageCompleteTask, set for 2000
            // ms, is ever pending.
            if(!TextUtils.isEmpty(singletonKey)) {
                if(timer != null){
                    timer.cancel();
                    timer = null;
                }

                this.timer = new Timer();
                this.timer.schedule(new PageCompleteTask(this), 2000);
            }
    
            // A link handed to another app still counts as a completed page. Splash pages stay
            // open, other pages finish, and the WebView setup below is skipped in both cases.
            if(this.handleUrl(this.linkUrl) != -1) {
                notifyPageComplete();
                
                if(!isSplash) {
                    finish();
                }
                
                return;
            }
    
            webView.setDownloadListener(new WebDownloadListener(this));
            webView.setWebChromeClient(new WebChromeHandler(this));
    
            WebSettings ws = webView.getSettings();
            ws.setUseWideViewPort(true);
            ws.setJavaScriptEnabled(true);
            
            // Plugins are enabled through setPluginState from API level 8 (FROYO) on, and through
            // the older boolean switch below that level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                ws.setPluginState(PluginState.ON);
            else
                ws.setPluginsEnabled(true); // Deprecated method
            
            ws.setSupportZoom(true);
            ws.setBuiltInZoomControls(true);
            
            AdUtilTool.disableZoomControls(ws, webView);
    
            // The initial scale is given in percent, so pages start at 25 percent zoom; with the
            // wide viewport on, that shows the page zoomed out.
            webView.setInitialScale(25);
            webView.loadUrl(this.linkUrl);
        }
    }
    @Override
    protected void onDestroy() {
        // Video mode removes this interstitial's entry from the AdSendCounter map; web mode stops
        // the timer, tears down the WebView and drops any pending adapter.
        if(isInterstitial){
            AdSendCounter.getInstance();
            HashMap sendMap = AdSendCounter.getCountMap();
            if(sendMap != null) {
                if(sendMap.containsKey(sendCount)){
                    sendMap.remove(sendCount);
                }
            }
        }else {
            cancelTimer();
            if(webView != null){
                // Loading is stopped before destroy; the field is then set to null so later code
                // skips the destroyed view.
                webView.stopLoading();
                webView.destroy();
                webView = null;
            }
            // The adapter is removed here without onPageComplete, so a page closed before
            // completion never sends that notice.
            if(singletonKey != null && !TextUtils.isEmpty(singletonKey)){
                AdAdapterRegistry.getInstance();
                if(AdAdapterRegistry.getAdapterMap().containsKey(singletonKey)){
                    AdAdapterRegistry.getAdapterMap().remove(singletonKey);
                }
            }
        }
        super.onDestroy();
        
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed in video mode, so it cannot close the video. Elsewhere, a splash page
        // calls onSplashClose before the activity finishes.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(isInterstitial){
                return true;
            }
            if(AdSplash.splashListener!=null && this.isSplash){//if click the back botton
                AdSplash.splashListener.onSplashClose();
            }
            finish();
        }
        // super still sees every key, but false is returned for every case except the video-mode
        // back key.
        super.onKeyDown(keyCode, event); 
        return false;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On focus regain, the video resumes only after an earlier focus loss (savedPosition not
        // -2), seeking to the saved position first. Example: focus lost at 7300 ms stores 7300; on
        // regain the video seeks to 7300, savedPosition becomes -1, and the overlays reappear as
        // playback restarts.
        if (hasFocus) {
            if (videoView != null && savedPosition != -2) {
                if(savedPosition >= 0) {
                    videoView.seekTo(savedPosition);
                    savedPosition = -1;
                }
                countdownText.setVisibility(TextView.VISIBLE);
                if(closeButton != null) {
                    closeButton.setVisibility(ImageView.VISIBLE);
                }
                videoView.start();
                updatePaused = false;
            }
        } else {
            // Focus loss hides the overlays, saves the current position and pauses, even if
            // playback has not begun.
            if (videoView != null) {
                countdownText.setVisibility(TextView.GONE);
                if(closeButton != null) {
                    closeButton.setVisibility(ImageView.GONE);
                }
                
                savedPosition = videoView.getCurrentPosition();
                videoView.pause();
            }
        }
    }
}
