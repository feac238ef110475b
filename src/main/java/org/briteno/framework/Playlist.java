/*
 * Playlist wrapper built on Producer, holding its own native playlist handle. get_producer is
 * overridden to convert that handle into a producer handle on every call. Inherited Producer
 * operations (seek, position, getLength, get_service and others) therefore act on the playlist
 * itself. Editing methods (append, insert, split, join, mix, blank handling, region moves) each
 * take the playlist handle from get_playlist(), which throws once it is 0. Clip lookups wrap the
 * returned native handle in a new Producer.
 */
package org.briteno.framework;

/*
 * Abstraction of a Playlist
 */
public class Playlist extends Producer {
	/**
	 * This field shadows Producer's nativePtr. The implicit super() call leaves Producer's own
	 * field at 0, so inherited methods reach native code only through the overridden
	 * get_producer().
	 */
	protected long nativePtr;

	public Playlist() {
		nativePtr = newPlaylist();
	}

	public Playlist(long nativePtr) {
		this.nativePtr = nativePtr;
	}

	/**
	 * Deletes only the playlist handle. Producer wrappers returned earlier by clip lookups are
	 * separate objects and are not touched here.
	 */
	@Override
	public synchronized void destroy() {
		isValid();
		delete(nativePtr);
		nativePtr = 0;
	}

	private void isValid() {
		if (nativePtr == 0) {
			throw new RuntimeException("object already destroyed");
		}
	}

	public long get_playlist() {
		if (nativePtr == 0) {
			throw new RuntimeException("nativePtr null");
		}
		return nativePtr;
	}

	/**
	 * Asks native code for the producer handle on every call, and all inherited Producer methods
	 * go through it. A Playlist can therefore be passed to another playlist's append or insert,
	 * since those call get_producer() on their argument.
	 */
	@Override
	public final long get_producer() {
		return getproducer(get_playlist());
	}

	@Override
	public int count() {
		return count(get_playlist());
	}

	@Override
	public int clear() {
		return clear(get_playlist());
	}

	/**
	 * The source is resolved through its own get_producer(), so appending a destroyed producer
	 * throws before native append runs. in and out are forwarded unchanged.
	 */
	public int append(Producer producer, int in, int out) {
		return append(get_playlist(), producer.get_producer(), in, out);
	}

	public int blank(int length) {
		return blank(get_playlist(), length);
	}

	/**
	 * whence and n are forwarded unchanged; their meaning and range are decided by native code.
	 */
	public int clip(int whence, int n)
	{
		return clip(get_playlist(), whence, n);
	}

	public int currentclip()
	{
		return currentclip(get_playlist());
	}

	/**
	 * Each call builds a new Producer around the returned handle. Two calls for the same clip give
	 * distinct Java objects, and a 0 handle gives a wrapper whose calls throw.
	 */
	public Producer current()
	{
		return new Producer(current(get_playlist()));
	}

	public int insert(Producer producer, int where, int in, int out)
	{
		return insert(get_playlist(), producer.get_producer(), where, in, out);
	}

	public int remove(int whence)
	{
		return remove(get_playlist(), whence);
	}

	public int move(int src, int dest)
	{
		return move(get_playlist(), src, dest);
	}

	public int resize_clip(int clip, int in, int out)
	{
		return resizeclip(get_playlist(), clip, in, out);
	}

	public int split(int clip, int position)
	{
		return split(get_playlist(), clip, position);
	}

	public int split_at(int offset, boolean firstHalf)
	{
		return splitat(get_playlist(), offset, firstHalf);
	}

	public int join(int clip, int count, int merge)
	{
		return join(get_playlist(), clip, count, merge);
	}

	/**
	 * The transition is resolved to its native handle through get_transition() before the native
	 * mix runs.
	 */
	public int mix(int clip, int length, Transition t)
	{
		return mix(get_playlist(), clip, length, t.get_transition());
	}

	public int mix_add(int clip, Transition t)
	{
		return mixadd(get_playlist(), clip, t.get_transition());
	}

	public int repeat(int clip, int repeats)
	{
		return repeat(get_playlist(), clip, repeats);
	}

	/**
	 * Like current(), each call wraps a fresh Producer. A 0 handle from native code yields a
	 * wrapper that throws on use.
	 */
	public Producer get_clip(int clip)
	{
		return new Producer(getclip(get_playlist(), clip));
	}

	public Producer get_clip_at(int position)
	{
		return new Producer(getclipat(get_playlist(), position));
	}

	public int get_clip_index_at(int position)
	{
		return getclipindexat(get_playlist(), position);
	}

	public boolean is_mix(int clip) {
		return ismix(get_playlist(), clip);
	}

	public boolean is_blank(int clip) {
		return isblank(get_playlist(), clip);
	}

	public boolean is_blank_at(int position) {
		return isblankat(get_playlist(), position);
	}

	/**
	 * Returns a new wrapper around whatever handle native code hands back for the replaced
	 * position.
	 */
	public Producer replace_with_blank(int position) {
		return new Producer(replacewithblank(get_playlist(), position));
	}

	public void consolidate_blanks(int offset) {
		consolidateblanks(get_playlist(), offset);
	}

	public void insert_blank(int position, int length) {
		insertblank(get_playlist(), position, length);
	}

	public void pad_blanks(int offset, int front, int back) {
		padblanks(get_playlist(), offset, front, back);
	}

	/**
	 * source is resolved through get_producer(), so another Playlist can also be inserted.
	 */
	public int insert_at(int position, Producer source, int length) {
		return insertat(get_playlist(), position, source.get_producer(), length);
	}

	public int clip_start(int index) {
		return clipstart(get_playlist(), index);
	}

	public int blanks_from(int start, int length) {
		return blanksfrom(get_playlist(), start, length);
	}

	public int clip_length(int index) {
		return cliplength(get_playlist(), index);
	}

	public int remove_region(int position, int length) {
		return removeregion(get_playlist(), position, length);
	}

	public int move_region(int position, int length, int destination) {
		return moveregion(get_playlist(), position, length, destination);
	}

	private native long getproducer(long nativePtr);

	private native long newPlaylist();

	private native void delete(long nativePtr);

	private native int clip(long nativePtr, int whence, int n);

	private native long current(long nativePtr);

	private native int currentclip(long nativePtr);

	private native int insert(long nativePtr, long producer, int where, int in,
			int out);

	private native int remove(long nativePtr, int whence);

	private native int clear(long nativePtr);

	private native int append(long nativePtr, long producerPtr, int in, int out);

	private native int blank(long nativePtr, int length);

	private native int move(long nativePtr, int src, int Dest);

	private native int count(long nativePtr);

	private native int resizeclip(long nativePtr, int clip, int in, int out);

	private native int split(long nativePtr, int clip, int position);

	private native int splitat(long nativePtr, int offset, boolean firstHalf);

	private native int join(long nativePtr, int clip, int count, int merge);

	private native int mix(long nativePtr, int clip, int length, long lentransition);

	private native int mixadd(long nativePtr, int clip, long length);

	private native int repeat(long nativePtr, int clip, int repeats);

	private native long getclip(long nativePtr, int clip);

	private native long getclipat(long nativePtr, int position);

	private native int getclipindexat(long nativePtr, int position);

	private native boolean ismix(long nativePtr, int clip);

	private native boolean isblank(long nativePtr, int clip);

	private native boolean isblankat(long nativePtr, int position);

	private native long replacewithblank(long nativePtr, int position);

	private native void consolidateblanks(long nativePtr, int offset);

	private native void insertblank(long nativePtr, int positon, int length);

	private native void padblanks(long nativePtr, int offset, int front, int back);

	private native int insertat(long nativePtr, int position, long source,
			int length);

	private native int clipstart(long nativePtr, int clip);

	private native int blanksfrom(long nativePtr, int start, int length);

	private native int cliplength(long nativePtr, int clip);

	private native int removeregion(long nativePtr, int position, int length);

	private native int moveregion(long nativePtr, int position, int length,
			int destination);

}
