package org.teldetix.datareact;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import com.iqiyi.datareact.DataReactConfig;

import org.teldetix.datareact.annotation.DataSubscribe;
import org.teldetix.datareact.log.DebugLog;
import org.teldetix.datareact.subscriber.SubscriberInfo;
import org.teldetix.datareact.subscriber.SubscriberInfoIndex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Event bus of the app. Listeners are bound to a lifecycle owner: they receive events while the
 * owner is at least STARTED, get the events they missed in between when it starts again, and are
 * removed when it is destroyed. A listener registered with a key only receives events whose id
 * equals that key. Listeners of one type are called by descending priority, until one of them
 * marks the event consumed.
 */
public class DataEventBus {
    private static final Map<String, SafeIterableMap<Binding, Boolean>> bindings = new HashMap<>();
    private static final Map<String, DataReactEvent> stickyEvents = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static DataReactConfig config = new DataReactConfig();

    public static void init(DataReactConfig reactConfig) {
        config = reactConfig;
    }

    /**
     * Delivers the event on the main thread: now when called there, else through its looper.
     */
    public static void post(final DataReactEvent event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event);
                }
            });
        }
    }

    /**
     * Delivers the event on the calling thread.
     */
    public static void dispatch(DataReactEvent event) {
        DebugLog.log("dispatch ", event);
        List<Binding> targets = new ArrayList<>();
        synchronized (bindings) {
            if (event.getSticky()) {
                stickyEvents.put(event.getType(), event);
            }
            SafeIterableMap<Binding, Boolean> map = bindings.get(event.getType());
            if (map != null) {
                for (Map.Entry<Binding, Boolean> entry : map) {
                    targets.add(entry.getKey());
                }
            }
        }
        Collections.sort(targets, new Comparator<Binding>() {
            @Override
            public int compare(Binding first, Binding second) {
                return second.priority - first.priority;
            }
        });
        for (Binding binding : targets) {
            if (event.isConsumed()) {
                break;
            }
            binding.receive(event);
        }
    }

    public static void observe(String[] types, LifecycleOwner owner, DataReactListener<DataReactEvent> listener) {
        observeByKey(types, null, owner, listener);
    }

    public static void register(String[] types, LifecycleOwner owner, DataReactListener<DataReactEvent> listener) {
        observeByKey(types, null, owner, listener);
    }

    public static void subscribe(String[] types, LifecycleOwner owner, DataReactListener<DataReactEvent> listener) {
        observeByKey(types, null, owner, listener);
    }

    public static void observeWithTag(String[] types, String tag, LifecycleOwner owner, DataReactListener<DataReactEvent> listener) {
        observeByKey(types, tag, owner, listener);
    }

    public static void register(String[] types, String key, LifecycleOwner owner, DataReactListener<DataReactEvent> listener) {
        observeByKey(types, key, owner, listener);
    }

    public static void observeByKey(String[] types, String key, LifecycleOwner owner, DataReactListener<DataReactEvent> listener) {
        bind(types, key, owner, listener, 0);
    }

    /**
     * Binds every @DataSubscribe method of the subscriber (from the configured indexes, else by
     * reflection) to the owner's lifecycle, each called on its thread mode.
     */
    public static void register(LifecycleOwner owner, final Object subscriber) {
        for (final SubscriberMethod subscriberMethod : findSubscriberMethods(subscriber.getClass())) {
            subscriberMethod.method.setAccessible(true);
            Binding binding = bind(subscriberMethod.parameters, null, owner, new DataReactListener<DataReactEvent>() {
                @Override
                public void onChanged(final DataReactEvent event) {
                    invoke(subscriberMethod, subscriber, event);
                }
            }, subscriberMethod.priority);
            if (binding != null && subscriberMethod.sticky) {
                for (String type : subscriberMethod.parameters) {
                    DataReactEvent sticky;
                    synchronized (bindings) {
                        sticky = stickyEvents.get(type);
                    }
                    if (sticky != null) {
                        binding.receive(sticky);
                    }
                }
            }
        }
    }

    private static List<SubscriberMethod> findSubscriberMethods(Class<?> subscriberClass) {
        List<SubscriberMethod> methods = new ArrayList<>();
        for (SubscriberInfoIndex index : config.getIndexes()) {
            SubscriberInfo info = index.getSubscriberInfo(subscriberClass);
            if (info != null) {
                Collections.addAll(methods, info.getSubscriberMethods());
                return methods;
            }
        }
        for (Class<?> clazz = subscriberClass; clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                DataSubscribe annotation = method.getAnnotation(DataSubscribe.class);
                Class<?>[] params = method.getParameterTypes();
                if (annotation != null && params.length == 1 && params[0] == DataReactEvent.class) {
                    methods.add(new SubscriberMethod(method, annotation.dataType(), annotation.threadMode(),
                            annotation.priority(), annotation.sticky()));
                }
            }
        }
        return methods;
    }

    private static void invoke(final SubscriberMethod subscriberMethod, final Object subscriber, final DataReactEvent event) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                try {
                    subscriberMethod.method.invoke(subscriber, event);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        switch (subscriberMethod.threadMode) {
            case MAIN:
                if (onMain) {
                    call.run();
                } else {
                    mainHandler.post(call);
                }
                break;
            case BACKGROUND:
                if (onMain) {
                    executor.execute(call);
                } else {
                    call.run();
                }
                break;
            case ASYNC:
                executor.execute(call);
                break;
            default:
                call.run();
                break;
        }
    }

    private static Binding bind(String[] types, String key, LifecycleOwner owner, DataReactListener<DataReactEvent> listener, int priority) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return null;
        }
        Binding binding = new Binding(types, key, owner, listener, priority);
        synchronized (bindings) {
            for (String type : types) {
                SafeIterableMap<Binding, Boolean> map = bindings.get(type);
                if (map == null) {
                    map = new SafeIterableMap<>();
                    bindings.put(type, map);
                }
                map.putIfAbsent(binding, true);
            }
        }
        owner.getLifecycle().addObserver(binding);
        return binding;
    }

    private static void unbind(Binding binding) {
        synchronized (bindings) {
            for (String type : binding.types) {
                SafeIterableMap<Binding, Boolean> map = bindings.get(type);
                if (map != null) {
                    map.remove(binding);
                }
            }
        }
    }

    /**
     * One registration: its listener, key and owner, and the events missed while the owner was
     * not started.
     */
    private static class Binding implements GenericLifecycleObserver {
        final String[] types;
        final String key;
        final LifecycleOwner owner;
        final DataReactListener<DataReactEvent> listener;
        final int priority;
        private final List<DataReactEvent> pending = new ArrayList<>();

        Binding(String[] types, String key, LifecycleOwner owner, DataReactListener<DataReactEvent> listener, int priority) {
            this.types = types;
            this.key = key;
            this.owner = owner;
            this.listener = listener;
            this.priority = priority;
        }

        boolean isActive() {
            return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        void receive(DataReactEvent event) {
            if (key != null && !key.equals(event.getId())) {
                return;
            }
            if (isActive()) {
                listener.onChanged(event);
            } else {
                synchronized (pending) {
                    pending.add(event);
                }
            }
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (source.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                unbind(this);
                source.getLifecycle().removeObserver(this);
                return;
            }
            if (isActive()) {
                List<DataReactEvent> missed;
                synchronized (pending) {
                    missed = new ArrayList<>(pending);
                    pending.clear();
                }
                for (DataReactEvent item : missed) {
                    listener.onChanged(item);
                }
            }
        }
    }
}
