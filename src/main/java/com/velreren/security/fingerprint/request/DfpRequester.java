/*
 * Requests a device fingerprint from a remote signing endpoint and reports the outcome through an
 * ExBeanCallback. requestDfp sends a plain request. A null result, a MessageResult or a network
 * failure moves on to retryRequest, which resends with a DnsPolicyImpl. The same failures there
 * move on to retryWithRemoteIp, which proceeds only when FingerprintUtils holds no positive DNS IP
 * count; it fetches an IP list and then sends one final request. A FingerprintResult on any
 * attempt is saved through FingerPrintCache, and its IP address is passed to onSuccess.
 */
package com.velreren.security.fingerprint.request;

import android.content.Context;

import java.util.List;

import org.velreren.android.corejar.debug.DebugLog;

import com.velreren.security.fingerprint.FingerPrintManager;
import com.velreren.security.fingerprint.cache.FingerPrintCache;
import com.velreren.security.fingerprint.dns.DnsPolicyImpl;
import com.velreren.security.fingerprint.exception.FingerprintException;
import com.velreren.security.fingerprint.model.BaseResult;
import com.velreren.security.fingerprint.model.FingerprintResult;
import com.velreren.security.fingerprint.model.MessageResult;
import com.velreren.security.fingerprint.utils.FingerprintState;
import com.velreren.security.fingerprint.utils.FingerprintUtils;
import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;
import org.velreren.video.module.fingerprint.exbean.ExBeanCallback;

public class DfpRequester {

    public DfpRequester() {

    }

    /**
     * callback may be null, and every branch checks it before use; the outcome arrives through the
     * ResponseCallback, not through a return value.
     */
    public void requestDfp(final Context context, final ExBeanCallback callback) {

         buildRequest(context)
                 .sendRequest(new ResponseCallback<BaseResult>() {
                     @Override
                     public void onResponse(BaseResult result) {
                         DebugLog.d("Finger:RequestDFP---->", "onResponse " +
                                 "fingerPrintData : ", result);
                         if (result != null) {
                             if (result instanceof FingerprintResult) {
                                 FingerprintResult fingerprintResult = (FingerprintResult) result;
                                 saveDfp(context, fingerprintResult);
                                 if (callback != null) {
                                     callback.onSuccess(fingerprintResult.getIpAddress());
                                 }
                             } else if (result instanceof MessageResult) {
                                 // A MessageResult means the server answered without a usable
                                 // fingerprint, so the chain escalates just as it does for a null
                                 // result or a network error.
                                 retryRequest(context, false, callback);
                             }
                         } else {
                             retryRequest(context, false, callback);

                         }
                     }
                     @Override
                     public void onErrorResponse(NetworkFailure e) {
                         // The retry is started before the failure is logged.
                         retryRequest(context, false, callback);
                         e.printStackTrace();
                         DebugLog.w("Finger:RequestDFP---->", "HttpException e : ", e,
                                 "; message : ", e.getMessage());
                     }
                 });
    }

    private Request<BaseResult> buildRequest(Context context) {
        return createRequest(context, false, false);
    }

    private Request<BaseResult> buildRetryRequest(Context context, boolean setDnsOrIp) {
        return createRequest(context, true, setDnsOrIp);
    }

    private Request<BaseResult> createRequest(Context context, boolean isRetry, boolean setDnsOrIp) {
        // sig is an HMAC-SHA1 over dfp, dim and the literal "ANDROID6.0" concatenated in that
        // order, matching the ver and plat params sent alongside. For example, on a first run with
        // no cached value dfp is "", so the signed text is dim followed by "ANDROID6.0". Changing
        // any of these parts, or their order, changes sig.
        String dfp = loadDfp(context);
        // dim is requested from FingerPrintManager on every attempt, including each retry.
        String dim = FingerPrintManager.getInstance().createDfp(context);
        String signatureData = dfp + dim + "ANDROID6.0";
        String sig = FingerprintUtils.hmacSha1(signatureData);
        DebugLog.i("Finger:RequestDFP---->", "dim is : ", dim);
        // FingerprintState is set before the request is built; it is shared state, so it keeps the
        // value from the most recent request.
        FingerprintState.setEnabled(setDnsOrIp);
        // The system property papaqi.dfp.url, when set, replaces the default endpoint. The library
        // is also configured for one retry of its own, with 10-second connect and read timeouts.
        Request.Builder<BaseResult> httpRequest = new Request.Builder<BaseResult>()
                .url(System.getProperty("papaqi.dfp.url", "https://dfp.example/security/dfp/sign"))
                .parser(new DfpResponseParser())
                .method(Request.Method.POST)
                .retryOnFail(true)
                .maxRetry(1)
                .connectTimeout(10000)
                .noCache()
                .readTimeout(10000)
                .addParam("dfp", dfp)
                .addParam("dim", dim)
                .addParam("ver", "6.0")
                .addParam("plat", "ANDROID")
                .addParam("sig", sig);
        // Only retry requests get DnsPolicyImpl; the first attempt uses the default resolution.
        if (isRetry) {
            httpRequest.dnsPolicy(new DnsPolicyImpl());
        }
        return httpRequest.build(BaseResult.class);
    }


    /**
     * Tries getFingerPrint first and the file copy second. It returns "" for a null context, when
     * neither holds a value, or on a FingerprintException, so a first-time request signs with an
     * empty dfp.
     */
    private String loadDfp(Context context) {
        String fingerPrint;
        if (context == null) return "";
        FingerPrintCache cache = new FingerPrintCache(context);
        try {
            fingerPrint = cache.getFingerPrint();
            if (fingerPrint == null) {
                fingerPrint = cache.readFingerPrintFromFile();
            }
            if (fingerPrint == null) {
                return "";
            } else {
                return fingerPrint;
            }
        } catch (FingerprintException e) {
            return "";
        }

    }

    private void saveDfp(Context context, FingerprintResult result) {
        if (context == null || result == null) {
            return;
        }
        FingerPrintCache cache = new FingerPrintCache(context);
        long time = System.currentTimeMillis();
        // The same result and timestamp go both to saveFingerPrint and to the file, so loadDfp's
        // file fallback can find the fingerprint later.
        cache.saveFingerPrint(result, time);
        cache.writeFingerPrintToFile(result, time);
    }

    private void retryRequest(final Context context, boolean setDnsOrIp, final ExBeanCallback callback) {
        buildRetryRequest(context, setDnsOrIp)
                .sendRequest(new ResponseCallback<BaseResult>() {
                    @Override
                    public void onResponse(BaseResult result) {
                        DebugLog.d("Finger:RequestDFP---->", "doFailedStuf " +
                                "onResponse fingerPrintData : ", result);
                        if (result != null) {
                            if (result instanceof FingerprintResult) {
                                FingerprintResult fingerprintResult = (FingerprintResult) result;
                                saveDfp(context, fingerprintResult);
                                if (callback != null) {
                                    callback.onSuccess(fingerprintResult.getIpAddress());
                                }
                            } else if (result instanceof MessageResult) {
                                // This branch passes true for setDnsOrIp, so the final attempt
                                // sets FingerprintState differently from the two attempts before
                                // it.
                                retryWithRemoteIp(context, true, callback);
                            }
                        } else {
                            retryWithRemoteIp(context, true, callback);
                        }
                    }

                    @Override
                    public void onErrorResponse(NetworkFailure e) {
                        retryWithRemoteIp(context, true, callback);
                        e.printStackTrace();
                        DebugLog.w("Finger:RequestDFP---->", "HttpException e : ", e,
                                "; message : ", e.getMessage());
                    }
                });
    }

    // Last attempt: only when no remote IPs are known yet, fetch them and retry once more
    private void retryWithRemoteIp(final Context context, final boolean setDnsOrIp, final ExBeanCallback callback) {
        // A positive stored count ends the chain with onFailure("dfp request failed"); an IP list
        // is fetched only while the count is zero or below.
        if (FingerprintUtils.getDnsIpCount() > 0) {
            if (callback != null) {
                callback.onFailure("dfp request failed");
            }
            return;
        }
        FingerprintUtils.fetchDnsIpList(new IpListCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> ipList) {
                // An empty list leaves the stored count unchanged, so the check below then reports
                // "download ip from net is null" unless a count was already set.
                if (ipList.size() > 0) {
                    FingerprintUtils.setDnsIpCount(ipList.size());
                    FingerprintUtils.saveDnsIpList(ipList);
                }
                if (FingerprintUtils.getDnsIpCount() <= 0) {
                    if (callback != null) {
                        callback.onFailure("download ip from net is null");
                    }
                    return;
                }
                // Final attempt: its failures go straight to the callback and to logError instead
                // of escalating any further.
                buildRetryRequest(context, setDnsOrIp)
                        .sendRequest(new ResponseCallback<BaseResult>() {
                            @Override
                            public void onResponse(BaseResult result) {
                                DebugLog.d("Finger:RequestDFP---->", "doFailedStuf " +
                                        "onResponse fingerPrintData : ", result);
                                if (result != null) {
                                    if (result instanceof FingerprintResult) {
                                        FingerprintResult fingerprintResult = (FingerprintResult) result;
                                        saveDfp(context, fingerprintResult);
                                        if (callback != null) {
                                            callback.onSuccess(fingerprintResult.getIpAddress());
                                        }
                                    } else if (result instanceof MessageResult) {
                                        if (callback != null) {
                                            callback.onFailure(((MessageResult) result).getValue());
                                            FingerprintUtils.logError(context, String.valueOf(result), 0, "dfp data responsed successfully but it was error");
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure("Unknown error");
                                    }
                                    FingerprintUtils.logError(context, null, 0, "dfp data responsed successfully but it was null");
                                }
                            }

                            @Override
                            public void onErrorResponse(NetworkFailure e) {
                                if (callback != null) {
                                    callback.onFailure(e.getMessage());
                                }
                                e.printStackTrace();
                                DebugLog.w("Finger:RequestDFP---->", "HttpException e : ", e,
                                        "; message : ", e.getMessage());
                                FingerprintUtils.logError(context, null, 0, "dfp data responsed failed:" + e.getMessage());

                            }
                        });
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure("get remote Ip failed");
                }
                FingerprintUtils.logError(context, null, 0, "get remote Ip failed");
            }
        });

    }


}
