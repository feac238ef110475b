package org.velreren.video.module.icommunication;

import android.content.Intent;
import android.os.IBinder;

import com.iqiyi.passportsdk.PassportModuleProvider;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.velreren.security.fingerprint.FingerPrintModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.ipc.HostService;
import org.velreren.video.module.icommunication.ipc.IPCRequest;
import org.velreren.video.module.icommunication.ipc.IPCResponse;
import org.velreren.video.module.icommunication.ipc.aidl.ModuleManagerAidl;
import org.velreren.video.module.icommunication.ipc.aidl.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 7.4: modules registered by name, found again, and reached through HostService. */
@RunWith(RobolectricTestRunner.class)
public class ModuleManagerTest {

    /** A fingerprint module as the app registers one: it answers action 102 with the id. */
    static class Fingerprints extends BaseCommunication<FingerPrintExBean> {
        @Override
        public <V> V getMessage(FingerPrintExBean bean) {
            return bean.getAction() == 102 ? (V) "dfp-1" : null;
        }

        @Override
        public <V> void sendMessage(FingerPrintExBean bean, CommunicationCallback<V> callback) {
            if (bean.getAction() == 102) {
                callback.onResult((V) getMessage(bean));
            } else {
                callback.onFail("unknown action " + bean.getAction());
            }
        }

        @Override
        public String getModuleName() {
            return "fingerprint";
        }
    }

    @Test
    public void modulesAreFoundByNameWithTheirFallbacks() {
        ModuleManager manager = ModuleManager.getInstance();
        // The app registered its own modules at start; a later registration replaces one.
        assertSame(FingerPrintModule.getInstance(), manager.getFingerprintModule());
        Fingerprints fingerprints = new Fingerprints();
        manager.registerModule("fingerprint", fingerprints);

        assertSame(fingerprints, manager.getFingerprintModule());
        assertNull(manager.getModule("pay", true));
        assertTrue(manager.getModule("pay", false) instanceof EmptyCommunication);
        assertNull(manager.getPayModule().getMessage(new FingerPrintExBean(102)));

        // The app's passport module is found in place of the default one, and nobody is logged in.
        assertSame(PassportModuleProvider.getInstance(), manager.getPassportModule());
        assertEquals(Boolean.FALSE, manager.getPassportModule().getMessage(PassportExBean.obtain(100)));
    }

    @Test
    public void theAppsProcessAnswersDispatchedBeansItself() {
        final List<Object> heard = new ArrayList<>();
        new Fingerprints().dispatchMessage(new FingerPrintExBean(102), new CommunicationCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                heard.add(result);
            }
        });
        assertEquals("[dfp-1]", heard.toString());
    }

    @Test
    public void hostServiceHandsRequestsToTheModuleAndAnswersBack() throws Exception {
        ModuleManager.getInstance().registerModule("fingerprint", new Fingerprints());
        IBinder binder = Robolectric.buildService(HostService.class).create().get().onBind(new Intent());
        ModuleManagerAidl host = ModuleManagerAidl.Stub.asInterface(binder);

        FingerPrintExBean bean = new FingerPrintExBean(102);
        assertEquals(46137344, bean.getModule());
        IPCResponse response = host.getResponse(new IPCRequest<>(bean, "fingerprint"));
        assertFalse(response.isSuccess());
        assertEquals("dfp-1", response.getSerializableData());

        final List<String> heard = new ArrayList<>();
        CommunicationCallback<Object> listener = new CommunicationCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                heard.add("success " + result);
            }

            @Override
            public void onFail(Object error) {
                heard.add("fail " + error);
            }
        };
        for (int action : new int[]{102, 105}) {
            IPCRequest<FingerPrintExBean> request = new IPCRequest<>(new FingerPrintExBean(action), "fingerprint");
            ResponseCallback<Object> callback = new ResponseCallback<>();
            callback.setListener(listener);
            request.setCallbackBinder(callback);
            host.sendRequest(request);
        }
        assertEquals("[success dfp-1, fail unknown action 105]", heard.toString());
    }
}
