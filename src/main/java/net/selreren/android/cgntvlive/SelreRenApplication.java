/*
 * Keeps process-wide state: the static instance, the analytics tracker and the lists parsed from
 * the remote data, which screens read through getInstance. onCreate sets the instance, creates the
 * tracker and configures ImageLoader, so getInstance and getTracker return null before it runs.
 * Each list setter stores a copy of its argument and turns null into an empty list, so readers can
 * check size without a null test.
 */
package net.selreren.android.cgntvlive;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

import support.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import net.selreren.android.cgntvlive.entity.AdImageItemObject;
import net.selreren.android.cgntvlive.entity.ChannelObject;
import net.selreren.android.cgntvlive.entity.LinkObject;
import net.selreren.android.cgntvlive.entity.NoticeObject;

/**
 * Application class
 *
 */

public class SelreRenApplication extends BaseApplication {

    private static SelreRenApplication instance;
    // GA Analytics
    public static GoogleAnalytics analytics;
    private static Tracker tracker;

    // 등록된 푸시토큰
    public String pushToken;

    // 언어 설정 값
    public String language;
    // 공지사항 데이터
    public ArrayList<NoticeObject> notices = new ArrayList<>();
    // 채널 데이터
    public ArrayList<ChannelObject> channels = new ArrayList<>();
    // 링크(모바일, 유튜브) 데이터
    public ArrayList<LinkObject> links = new ArrayList<>();
    // 팝업 이미지 데이터
    public ArrayList<AdImageItemObject> adImages = new ArrayList<>();
    // 지원언어
    public ArrayList<String> supports = new ArrayList<>();
    // 데이터 버전
    public String version;

    public static SelreRenApplication getInstance() {
        return instance;
    }

    /**
     * Returns the stored list itself, so a caller's changes are seen by every reader until a
     * setter replaces it.
     */
    public ArrayList<ChannelObject> getChannels() {
        return channels;
    }

    public String getLanguage() {
        return language;
    }

    public ArrayList<NoticeObject> getNotices() {
        return notices;
    }

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * Memory cache is 12 × 1024 × 1024 = 12,582,912 bytes and the disk cache 128 MiB = 134,217,728
     * bytes; disk files are named by the MD5 of the URI, and one decoded size per URI is kept in
     * memory. This must run before any displayImage call.
     */
    public void initImageLoader() {
        // 캐시 크기 12mb
        final int cacheSize = 12 * 1024 * 1024;
        LruMemoryCache mem = new LruMemoryCache(cacheSize);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(1024 * 1024 * 128)
                .memoryCache(mem)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);

    }

    public void setAdImages(List<AdImageItemObject> data) {
        if (data == null) {
            this.adImages = new ArrayList<>();
        } else {
            // A shallow copy: the list is new, but the item objects are shared with the caller.
            this.adImages = new ArrayList<>(data);
        }
    }

    public void setChannels(List<ChannelObject> data) {
        if (data == null) {
            this.channels = new ArrayList<>();
        } else {
            this.channels = new ArrayList<>(data);
        }
    }

    public void setLinks(List<LinkObject> data) {
        if (data == null) {
            this.links = new ArrayList<>();
        } else {
            this.links = new ArrayList<>(data);
        }
    }

    /**
     * Only ko is renamed, to kr; other codes are stored unchanged. language must not be null,
     * since equals is called on it.
     */
    public void setLanguage(String language) {
        if (language.equals("ko")) {
            this.language = "kr";
        } else {
            this.language = language;
        }
    }

    public void setNotices(List<NoticeObject> data) {
        if (data == null) {
            this.notices = new ArrayList<>();
        } else {
            this.notices = new ArrayList<>(data);
        }
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setSupports(List<String> data) {
        if (data == null) {
            this.supports = new ArrayList<>();
        } else {
            this.supports = new ArrayList<>(data);
        }
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        // Get GA Tracker.
        analytics = GoogleAnalytics.getInstance(this);
        // Hits queued on the device are dispatched every 1800 seconds, that is, every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        // Uncaught exceptions are also reported as analytics hits.
        tracker.enableExceptionReporting(true);

        // ImageLoader 초기화
        initImageLoader();
    }
}
