package fabrica.tracking;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/** Simple interface to Google Analytics.
 *
 */
@SuppressWarnings("unused")
public class Tracker {

    private static final String TRACKING_URL = "http://www.google-analytics.com/__utm.gif";
    private final String hostname = "localhost";
    private final String userLanguage = "en-us";

    private String code;
    private String userAgent;
    private String referer;
    private String basePath = "";
    private Random random;
    private ExecutorService executorService;
    private TrackerRequestFactory factory;
    private String cookieData;
    private String analyticsVersion = "4.7.2";

    /** Constructs a Tracker. Use this version if you want to provide your own user agent string */
    public Tracker(String userAgent, String code, String referer, TrackerRequestFactory factory) {
        setup(userAgent, code, referer, factory);
    }

    /** Constructs a Tracker */
    public Tracker(String code, String referer, TrackerRequestFactory factory) {
        // Every field set by this call is overwritten by the second setup call below.
        this(referer, code, referer, factory);

        //Construct a userAgent string
        String userAgent = "Java/" + System.getProperty("java.version");
        String osString = System.getProperty("os.arch");
        // When os.arch is missing, the agent reads "Java/<version> ()".
        if (osString == null || osString.length() < 1)
            osString = "";
        else {
            osString += "; ";
            osString += System.getProperty("os.name") + " " + System.getProperty("os.version");
        }

        userAgent += " (" + osString + ")";

        setup(userAgent, code, referer, factory);
    }

    /**
     * Sets up the tracker
     */
    private void setup(String userAgent, String code, String referer, TrackerRequestFactory factory) {
        this.code = code;
        this.userAgent = userAgent;
        this.referer = referer;
        this.factory = factory;

        // A single thread sends requests one at a time, in submission order.
        executorService = Executors.newSingleThreadExecutor();
        random = new Random();

        //Create cookie data
        int d1 = random.nextInt();
        // nextInt(0x7fffffff) gives 0 to 2147483646, so d2 ranges from -1 to 2147483645.
        int d2 = random.nextInt(0x7fffffff) - 1;
        long d3 = (new Date()).getTime();
        // All three timestamps are the same current time in milliseconds.
        long d4 = d3;
        long d5 = d3;

        cookieData = "__utma%3D'" + d1 + "." + d2 + "." + d3 + "." + d4 + "." + d5 + ".2%3B%2B__utmb%3D" + d1
                + "%3B%2B__utmc%3D" + d1 + "%3B%2B__utmz%3D" + d1 + "." + d5 + ".2.2.utmccn%3D(direct)%7Cutmcsr%3D"
                + "(direct)%7Cutmcmd%3D(none)%3B%2B__utmv%3D" + d1;
    }

    /**  Shutdown the service. */
    public void dispose() {
        // Queued requests still run. Later track calls are rejected and dropped.
        executorService.shutdown();
    }

    /** Set the base path to be added to the tracking, such as "/application/". */
    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /** Set the Google Analytics version. */
    public void setAnalyticsVersion(String analyticsVersion) {
        this.analyticsVersion = analyticsVersion;
    }

    /** Get the User Agent to use for tracking. */
    public String getUserAgent() {
        return userAgent;
    }

    /** Pings the google server to track the event. */
    public void track(String path) {
        //Create __utm.gif URL
        String utmUrl;
        try {
            utmUrl = analyticsVersion + "&utmn=" + random.nextInt() + "&utmcs=UTF-8" + "&utmul=" + userLanguage + "&utmcr=1"
                + "&utmhn=" + hostname + "&utmr=" + URLEncoder.encode(referer, "UTF-8") + "&utmp=" + URLEncoder.encode(basePath + path, "UTF-8") + "&utmac="
                + code + "&utmcc=" + cookieData;
        } catch (UnsupportedEncodingException e) {
            return;
        }

        //Create request
        utmUrl = TRACKING_URL + "?utmwv=" + utmUrl;
        TrackerRequest request = factory.createRequest();
        request.setup(this, utmUrl);

        try {
            executorService.execute(request);

        } catch (RejectedExecutionException e) {
            //noinspection	UnnecessaryReturnStatement
            return;
        }
    }
}
