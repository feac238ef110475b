package org.briteno.framework.shadow;

// Stand-in for the native side of the editor engine (org.briteno.framework, JNI): an in-memory
// graph of profiles, producers, playlists, tractors, filters, transitions and consumers with their
// properties. A producer's length is the file's frame count (its duration at the profile's rate);
// playlists add up their clips and blanks, tractors run as long as their longest track. Nothing is
// decoded or rendered: a started consumer shows the first frame and then stands.

import android.media.MediaMetadataRetriever;

import org.briteno.framework.Consumer;
import org.briteno.framework.Factory;
import org.briteno.framework.Filter;
import org.briteno.framework.Playlist;
import org.briteno.framework.Producer;
import org.briteno.framework.Profile;
import org.briteno.framework.Properties;
import org.briteno.framework.Service;
import org.briteno.framework.Tractor;
import org.briteno.framework.Transition;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ShadowEngine {
    /** Frames a still picture lasts, as the engine gives images no length of their own. */
    private static final int STILL_LENGTH = 15000;
    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, Node> nodes = new ConcurrentHashMap<>();

    static class Node {
        final String kind;
        final Map<String, String> props = new HashMap<>();
        final List<Node> entries = new ArrayList<>();   // playlist clips and blanks
        final Map<Integer, Long> tracks = new HashMap<>(); // tractor tracks
        double fpsNum = 25, fpsDen = 1;
        int width, height;
        long profile;
        int length, in, out = -1, position;
        long producer; // what a consumer shows
        boolean running;

        Node(String kind) {
            this.kind = kind;
        }

        double speed() {
            String s = props.get("speed");
            double v = s == null ? 1 : Double.parseDouble(s);
            return v > 0 ? v : 1;
        }
    }

    static long add(Node node) {
        long handle = handles.incrementAndGet();
        nodes.put(handle, node);
        return handle;
    }

    static Node node(long handle) {
        Node node = nodes.get(handle);
        if (node == null) {
            throw new IllegalStateException("no engine object " + handle);
        }
        return node;
    }

    static int length(Node n) {
        int total = 0;
        switch (n.kind) {
            case "playlist":
                for (Node e : n.entries) {
                    total += entryLength(e);
                }
                return total;
            case "tractor":
                for (long t : n.tracks.values()) {
                    Node track = nodes.get(t);
                    total = track == null ? total : Math.max(total, playtime(track));
                }
                return total;
            default:
                return n.length;
        }
    }

    /** Frames a playlist entry lasts: a blank its length, a clip its range at its speed. */
    static int entryLength(Node e) {
        return e.kind.equals("blank") ? e.length : (int) Math.round(playtime(e) / e.speed());
    }

    static int out(Node n) {
        return n.out < 0 ? length(n) - 1 : n.out;
    }

    static int playtime(Node n) {
        return out(n) - n.in + 1;
    }

    static double fps(long profile) {
        Node p = nodes.get(profile);
        return p == null ? 25 : p.fpsNum / p.fpsDen;
    }

    static void setInAndOut(long handle, int in, int out) {
        Node n = node(handle);
        n.in = Math.max(0, in);
        n.out = out < 0 ? -1 : out;
    }

    /** A new object of the given kind in the given profile. */
    static long create(String kind, long profile) {
        Node n = new Node(kind);
        n.profile = profile;
        return add(n);
    }

    /** Frames of the file: its duration at the profile's rate; a file without one is a still. */
    static int frames(String file, long profile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms != null) {
                return (int) Math.round(Long.parseLong(ms) * fps(profile) / 1000);
            }
        } catch (RuntimeException e) {
            // not a video the device can read
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return STILL_LENGTH;
    }

    /** The files of the clips under this object in the order they start; a tractor's tracks run side by side. */
    static List<String> resources(Node n) {
        List<Map.Entry<Integer, String>> clips = new ArrayList<>();
        clips(n, 0, clips);
        clips.sort(Map.Entry.comparingByKey());
        List<String> files = new ArrayList<>();
        for (Map.Entry<Integer, String> clip : clips) {
            files.add(clip.getValue());
        }
        return files;
    }

    /** Each clip's file under this object, with the frame it starts at. */
    static void clips(Node n, int start, List<Map.Entry<Integer, String>> into) {
        if (n == null) {
            return;
        }
        if (n.kind.equals("cut") && n.props.get("resource") != null) {
            into.add(new AbstractMap.SimpleEntry<>(start, n.props.get("resource")));
        }
        for (Node e : n.entries) {
            clips(e, start, into);
            start += entryLength(e);
        }
        for (int i = 0; n.tracks.containsKey(i); i++) {
            clips(nodes.get(n.tracks.get(i)), start, into);
        }
    }

    @Implements(Factory.class)
    public static class ShadowFactory {
        @Implementation
        protected static boolean init(Object assetManager, String modulepath, String pluginpath) {
            return true;
        }
    }

    @Implements(Profile.class)
    public static class ShadowProfile {
        @Implementation
        protected long newProfile() {
            Node n = new Node("profile");
            n.width = 640;
            n.height = 480;
            return add(n);
        }

        @Implementation
        protected void delete(long p) {
            nodes.remove(p);
        }

        @Implementation
        protected float fps(long p) {
            return (float) ShadowEngine.fps(p);
        }

        @Implementation
        protected int frameratenum(long p) {
            return (int) node(p).fpsNum;
        }

        @Implementation
        protected int framerateden(long p) {
            return (int) node(p).fpsDen;
        }

        @Implementation
        protected int width(long p) {
            return node(p).width;
        }

        @Implementation
        protected int height(long p) {
            return node(p).height;
        }

        @Implementation
        protected void setwidth(long p, int width) {
            node(p).width = width;
        }

        @Implementation
        protected void setheight(long p, int height) {
            node(p).height = height;
        }

        @Implementation
        protected void setframerate(long p, int num, int den) {
            node(p).fpsNum = num;
            node(p).fpsDen = den;
        }

        @Implementation
        protected void setstandardframerate(long p, int num, int den) {
            setframerate(p, num, den);
        }
    }

    @Implements(Properties.class)
    public static class ShadowProperties {
        @Implementation
        protected long newProperties() {
            return add(new Node("properties"));
        }

        @Implementation
        protected void delete(long h) {
            nodes.remove(h);
        }

        @Implementation
        protected int incref(long h) {
            return 1;
        }

        @Implementation
        protected String get(long h, String name) {
            return node(h).props.get(name);
        }

        @Implementation
        protected int set(long h, String name, String value) {
            node(h).props.put(name, value);
            return 0;
        }

        @Implementation
        protected int getint(long h, String name) {
            String v = get(h, name);
            return v == null ? 0 : (int) Double.parseDouble(v);
        }

        @Implementation
        protected double getdouble(long h, String name) {
            String v = get(h, name);
            return v == null ? 0 : Double.parseDouble(v);
        }

        @Implementation
        protected int setint(long h, String name, int value) {
            return set(h, name, String.valueOf(value));
        }

        @Implementation
        protected int setint64(long h, String name, long value) {
            return set(h, name, String.valueOf(value));
        }

        @Implementation
        protected int setdouble(long h, String name, double value) {
            return set(h, name, String.valueOf(value));
        }

        @Implementation
        protected int setobj(long h, String name, long value) {
            return set(h, name, String.valueOf(value));
        }

        @Implementation
        protected int setglobalprop(long h, String name, int value) {
            return set(h, name, String.valueOf(value));
        }
    }

    @Implements(Service.class)
    public static class ShadowService extends ShadowProperties {
        @Implementation
        protected long getproperties(long h) {
            return h;
        }

        @Implementation
        protected int connectproducer(long consumer, long producer, int track) {
            node(consumer).producer = producer;
            return 0;
        }

        @Implementation
        protected int attach(long h, long filter) {
            node(h).props.put("filter." + filter, "attached");
            return 0;
        }

        @Implementation
        protected void delete(long h) {
            nodes.remove(h);
        }
    }

    @Implements(Producer.class)
    public static class ShadowProducer extends ShadowService {
        @Implementation
        protected long newProducer(long profile, String name, String file) {
            if (!name.equals("loader_color") && (file == null || !new File(file).isFile())) {
                return 0; // the engine opens no missing file
            }
            long h = create("producer", profile);
            node(h).length = name.equals("loader_color") ? STILL_LENGTH : frames(file, profile);
            node(h).props.put("resource", file);
            return h;
        }

        @Implementation
        protected void delete(long h) {
            nodes.remove(h);
        }

        @Implementation
        protected long getservice(long h) {
            return h;
        }

        @Implementation
        protected int setinandout(long h, int in, int out) {
            setInAndOut(h, in, out);
            return 0;
        }

        @Implementation
        protected int getin(long h) {
            return node(h).in;
        }

        @Implementation
        protected int getout(long h) {
            return out(node(h));
        }

        @Implementation
        protected int getlength(long h) {
            return length(node(h));
        }

        @Implementation
        protected int getplaytime(long h) {
            return playtime(node(h));
        }

        @Implementation
        protected double getfps(long h) {
            return ShadowEngine.fps(node(h).profile);
        }

        @Implementation
        protected int setspeed(long h, double value) {
            node(h).props.put("speed", String.valueOf(value));
            return 0;
        }

        @Implementation
        protected double getspeed(long h) {
            String s = node(h).props.get("speed");
            return s == null ? 1 : Double.parseDouble(s);
        }

        @Implementation
        protected int seek(long h, int frame) {
            node(h).position = frame;
            return 0;
        }

        @Implementation
        protected int position(long h) {
            return node(h).position;
        }

        @Implementation
        protected int frame(long h) {
            return node(h).position;
        }

        @Implementation
        protected void setaudiooff(long h, int value) {
            node(h).props.put("audio_off", String.valueOf(value));
        }

        @Implementation
        protected int clear(long h) {
            node(h).entries.clear();
            node(h).tracks.clear();
            return 0;
        }
    }

    @Implements(Playlist.class)
    public static class ShadowPlaylist extends ShadowProducer {
        @Implementation
        protected long newPlaylist() {
            return add(new Node("playlist"));
        }

        @Implementation
        protected long getproducer(long h) {
            return h;
        }

        @Implementation
        protected void delete(long h) {
            nodes.remove(h);
        }

        /** The clip is a copy of the producer's range, so the producer may be destroyed after. */
        @Implementation
        protected int append(long h, long producer, int in, int out) {
            Node source = node(producer);
            Node clip = new Node("cut");
            clip.props.putAll(source.props);
            clip.profile = source.profile;
            clip.length = length(source);
            clip.in = in < 0 ? source.in : in;
            clip.out = out < 0 ? out(source) : out;
            node(h).entries.add(clip);
            return 0;
        }

        @Implementation
        protected int blank(long h, int out) {
            if (out >= 0) {
                Node blank = new Node("blank");
                blank.length = out + 1;
                node(h).entries.add(blank);
            }
            return 0;
        }

        @Implementation
        protected int count(long h) {
            return node(h).entries.size();
        }

        @Implementation
        protected int clear(long h) {
            node(h).entries.clear();
            return 0;
        }
    }

    @Implements(Tractor.class)
    public static class ShadowTractor extends ShadowProducer {
        @Implementation
        protected long newTractor(long profile, int topTracks) {
            return create("tractor", profile);
        }

        @Implementation
        protected long getproducer(long h) {
            return h;
        }

        @Implementation
        protected void delete(long h) {
            nodes.remove(h);
        }

        @Implementation
        protected int count(long h) {
            return node(h).tracks.size();
        }

        @Implementation
        protected int settrack(long h, long producer, int i) {
            node(h).tracks.put(i, producer);
            return 0;
        }

        @Implementation
        protected void planttransition(long h, long transition, int aTrack, int bTrack) {
            node(transition).props.put("a_track", String.valueOf(aTrack));
            node(transition).props.put("b_track", String.valueOf(bTrack));
        }
    }

    @Implements(Filter.class)
    public static class ShadowFilter extends ShadowService {
        @Implementation
        protected long newFilter(long profile, String name, String arg) {
            long h = create("filter", profile);
            node(h).props.put("service", name);
            return h;
        }

        @Implementation
        protected long getservice(long h) {
            return h;
        }

        @Implementation
        protected void delete(long h) {
            nodes.remove(h);
        }

        @Implementation
        protected void setinandout(long h, int in, int out) {
            node(h).in = in;
            node(h).out = out;
        }
    }

    @Implements(Transition.class)
    public static class ShadowTransition extends ShadowService {
        @Implementation
        protected long newTransition(long profile, String name, String arg) {
            long h = create("transition", profile);
            node(h).props.put("service", name);
            return h;
        }

        @Implementation
        protected long getservice(long h) {
            return h;
        }

        @Implementation
        protected void delete(long h) {
            nodes.remove(h);
        }

        @Implementation
        protected void setinandout(long h, int in, int out) {
            node(h).in = in;
            node(h).out = out;
        }
    }

    @Implements(Consumer.class)
    public static class ShadowConsumer extends ShadowService {
        @RealObject
        private Consumer consumer;

        @Implementation
        protected long newConsumer(long profile, String name, Object target) {
            long h = create("consumer", profile);
            node(h).props.put("service", name);
            if (target instanceof String) {
                node(h).props.put("target", (String) target);
            }
            return h;
        }

        @Implementation
        protected void setstopcallback(long h) {
            node(h).props.put("stop_callback", "1");
        }

        @Implementation
        protected long getservice(long h) {
            return h;
        }

        @Implementation
        protected void delete(long h) {
            nodes.remove(h);
        }

        /**
         * Shows the first frame of what is connected. A consumer writing a file runs through to the
         * last frame on its own thread, writes the clips' files in the order they start to its target
         * and then reports the end to the registered callback.
         */
        @Implementation
        protected int start(long h) {
            final Node c = node(h);
            c.running = true;
            seek(h, Math.max(1, c.position));
            final String target = c.props.get("target");
            if (target != null) {
                new Thread(() -> {
                    try (OutputStream out = new FileOutputStream(target)) {
                        for (String clip : resources(nodes.get(c.producer))) {
                            out.write(Files.readAllBytes(new File(clip).toPath()));
                        }
                    } catch (IOException e) {
                        c.props.put("error", e.toString());
                    }
                    seek(h, Math.max(1, length(node(c.producer)) - 1));
                    c.running = false;
                    if (c.props.containsKey("stop_callback")) {
                        consumer.OnOutputFinish();
                    }
                }, "engine-consumer").start();
            }
            return 0;
        }

        @Implementation
        protected int stop(long h) {
            node(h).running = false;
            return 0;
        }

        @Implementation
        protected boolean isstopped(long h) {
            return !node(h).running;
        }

        @Implementation
        protected int position(long h) {
            return node(h).position;
        }

        @Implementation
        protected void pause(long h) {
            node(h).props.put("pause", "1");
        }

        @Implementation
        protected void resume(long h) {
            node(h).props.put("pause", "0");
        }

        @Implementation
        protected void seek(long h, int frame) {
            Node c = node(h);
            c.position = frame;
            Node shown = nodes.get(c.producer);
            if (shown != null) {
                shown.position = frame;
            }
        }
    }
}
