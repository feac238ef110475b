/*
 * Lets the user pick a video source from a spinner and returns the chosen entry to the calling
 * activity. Spinner position 0 lists playable files from a local directory through LocalFilesTask.
 * Other positions query a remote catalog by the selected category text through StreamListTask,
 * which fetches over HTTP off the main thread and picks a parser from substrings of the URL. Every
 * parser and the file scan build the same kind of map per entry (title, content, tvid, vid,
 * is_vip, type, plus filename for the non-catalog sources) and hand the whole list to the shared
 * VideoListAdapter. Tapping a row copies that map's fields into an Intent, sets result code 1 and
 * finishes.
 */
package com.velreren.papaqi.player.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velreren.papaqi.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectVideoActivity extends Activity {

	/**
	 * Static, so the last chosen spinner position outlives this activity instance and is restored
	 * in onCreate for the next one.
	 */
	static int selectedChannel = 0; // 记住setSelection
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_video_activity);

		final ListView listView = (ListView) findViewById(R.id.listView_video);
		final VideoListAdapter adapter = new VideoListAdapter(this);
		listView.setAdapter(adapter);

		Spinner spinner = (Spinner) findViewById(R.id.spinnerChannel);
		// 建立Spinner下拉列表点击事件
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					// Position 0 is the local source; the path goes to LocalFilesTask unchanged.
					new LocalFilesTask(adapter).execute("/sdcard/");
				} else {
					// The selected row's displayed text becomes the ctgname query value, asking
					// for one page of up to 500 entries; the URL contains qiso3, so onPostExecute
					// parses it with parseQisoJson.
					new StreamListTask(adapter)
							.execute("http://lookup.catalog.example/qiso3/?if=pc&type=list&pos=1&pageNum=1&pageSize=500&ctgname="
									+ ((TextView) view).getText()
									+ "&mode=11&site=mediasite");
				}
				selectedChannel = position; //记住getSelection
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Fallback query with a fixed category and a page size of 50 instead of 500.
				new StreamListTask(adapter)
						.execute("http://lookup.catalog.example/qiso3/?if=pc&type=list&pos=1&pageNum=1&pageSize=50&ctgname=纪录片&mode=11&site=mediasite");
			}
		});
		// The spinner reports the restored position to the listener above, which loads that
		// channel's list.
		spinner.setSelection(selectedChannel);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				ListAdapter listAdapter = listView.getAdapter();
				// Entries come straight from the adapter's list, so a key a parser did not store,
				// such as filename for catalog entries, arrives as a null extra.
				Map<String, Object> item = ((VideoListAdapter) listAdapter)
						.getEntry(position);
				intent.putExtra("tvid", (String) item.get("tvid"));
				intent.putExtra("vid", (String) item.get("vid"));
				intent.putExtra("filename", (String) item.get("filename"));
				intent.putExtra("is_vip", (Boolean) item.get("is_vip"));
				intent.putExtra("type", (Integer) item.get("type"));
				// Result code 1 with the entry's fields; the caller reads them from the Intent
				// extras.
				SelectVideoActivity.this.setResult(1, intent);
				SelectVideoActivity.this.finish();
			}
		});
	}

	/**
	 * Backs the ListView with a list of maps, one per row, each read for its title and content
	 * strings.
	 */
	private class VideoListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		List<Map<String, Object>> items;

		/**
		 * Replaces the whole list rather than merging. Invalidating first makes the ListView drop
		 * views tied to the old list before the new one is reported. The list object is kept by
		 * reference, so later changes to it by a caller show up in the view.
		 */
		public void setItems(List<Map<String, Object>> items) {
			this.notifyDataSetInvalidated();
			this.items = items;
			this.notifyDataSetChanged();
		}

		public VideoListAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Stays null until the first task delivers results; getCount then reports 0, so
			// getView is not asked for rows.
			items = null;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycles rows: a new row is inflated only when none is offered, and its two
			// TextViews are cached in the view tag so reused rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item,
						null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.list_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.list_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Values are cast to CharSequence, so every parser stores strings under content and
			// title.
			holder.content.setText((CharSequence) items.get(position).get("content"));
			holder.title.setText((CharSequence) items.get(position).get("title"));
			return convertView;
		}
		
		/**
		 * Same lookup as getItem but typed as a map, for the click handler.
		 */
		public Map<String, Object> getEntry(int position) {
			return items != null ? items.get(position) : null;
		}
	}

	static class ViewHolder {
		TextView title;
		TextView content;
	}

	/**
	 * Each instance serves one URL: doInBackground saves it in url so onPostExecute, run after the
	 * download, can choose the parser.
	 */
	private class StreamListTask extends AsyncTask<String, Void, String> {
		private String url = null;
		private VideoListAdapter adapter;

		StreamListTask(VideoListAdapter listAdapter) {
			adapter = listAdapter;
		}

		@Override
		protected String doInBackground(String... urls) {
			url = urls[0];
			Log.d("CLog", "url = " + url);
			String response = "";
			HttpParams httpParams = new BasicHttpParams();
			// 5 s to connect and 10 s between reads, so an unreachable host ends the task instead
			// of leaving it waiting.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpGet request = new HttpGet(url);
			HttpResponse resp;
			try {
				resp = httpClient.execute(request);
				Log.d("CLog", "statuscode = " + resp.getStatusLine().getStatusCode());
				// Any non-200 status, like any exception below, leaves response empty. The JSON
				// parsers then throw on the empty text and leave the list as it was, while
				// parseXiuStreamsTxt yields one blank entry because splitting an empty string
				// returns a single empty element.
				if (resp.getStatusLine().getStatusCode() == 200) {
					response = EntityUtils.toString(resp.getEntity()); // 服务器端返回的消息的主体
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// The checks are independent ifs, not else-ifs, so a URL containing several markers
			// runs several parsers, and the last one to call setItems decides the list.
			if (url.contains("http://lookup.catalog.example/m")) {
				parseSearchJson(result);
			}
			if (url.contains("qiso3")) {
				parseQisoJson(result);
			}
			if (url.contains("xiu_streams.txt")) {
				parseXiuStreamsTxt(result);
			}
			if (url.contains("hot_streams.json")) {
				parseHotStreamsJson(result);
			}
			if (url.contains("streams.html")) {
				parseStreamsHtml(result);
			}
			if (url.contains("xiu.html")) {
				parseXiuHtml(result);
			}
		}

		/**
		 * Scans HTML text for stream links, at most 50 per call. Each pass cuts the text between
		 * the host marker and the title marker, pulls the name between liveshow/ and the ip
		 * parameter, and adds an rtmp entry for it. The first miss ends the scan and the entries
		 * found so far are still shown; if the title marker comes before the host marker,
		 * substring throws and the catch keeps the old list.
		 */
		private void parseStreamsHtml(String result) {
			try {
				String jsonArray = result;
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				int count = 0;
				String streamName;
				do {
					int p = jsonArray.indexOf("broadcast.stream-host.example");
					int q = jsonArray.indexOf(" title=\"view the stream");
					if (p == -1 || q == -1) {
						break;
					}
					// item.length() equals q - p, so next is q + 1; with p = 10 and q = 40 the
					// next search starts at offset 41, one past the start of the title marker.
					String item = jsonArray.substring(p, q);
					// offset just past the current item, taken before p is reused
					int next = p + item.length() + 1;
					
					p = item.indexOf("liveshow/");
					q = item.indexOf(".flv&amp;ip=");
					// Falls back to the marker without ".flv", so names ending in .flv lose the
					// extension and others keep everything before "&amp;ip=".
					if(q == -1) {
						q = item.indexOf("&amp;ip=");
					}
					if (p == -1 || q == -1) {
						break;
					}
					// Example: an item containing liveshow/abc.flv&amp;ip= gives the name abc.
					streamName = item.substring(p + "liveshow/".length(), q);

					Map<String, Object> data = new HashMap<String, Object>();
					data.put("title", "xiu " + count);
					data.put("content", streamName);
					data.put("filename", "rtmp://broadcast.stream-host.example:1935/liveshow/" + streamName);
					data.put("tvid", "");
					data.put("vid", "");
					data.put("is_vip", false);
					data.put("type", 11);
					items.add(data);
					jsonArray = jsonArray.substring(next);
					count++;
				} while (count < 50);
				adapter.setItems(items);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Same scan and 50-entry cap as parseStreamsHtml with a different pair of markers; the
		 * extracted address is rewritten to the rtmp scheme.
		 */
		private void parseXiuHtml(String result) {
			try {
				String jsonArray = result;
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				int count = 0;
				String streamName;
				do {
					int p = jsonArray.indexOf("rtmpQuik.swf?url=");
					int q = jsonArray.indexOf(" title=\"http://private_ip:8181/stat");
					if (p == -1 || q == -1) {
						break;
					}
					String item = jsonArray.substring(p, q);
					// offset just past the current item, taken before p is reused
					int next = p + item.length() + 1;
					// An http address is preferred over an rtmp one when both appear in the item.
					p = item.indexOf("http://");
					if(p == -1) {
						p = item.indexOf("rtmp://");
					}
					q = item.indexOf(".flv&amp;ip=");
					if(q == -1) {
						q = item.indexOf("&amp;ip=");
					}
					if (p == -1 || q == -1) {
						break;
					}
					// keep everything after the 4-letter scheme name, starting at "://"
					streamName = item.substring(p + "http".length(), q);

					Map<String, Object> data = new HashMap<String, Object>();
					data.put("title", "xiu " + count);
					data.put("content", "rtmp" + streamName);
					data.put("filename", "rtmp" + streamName);
					data.put("tvid", "");
					data.put("vid", "");
					data.put("is_vip", false);
					data.put("type", 11);
					items.add(data);
					jsonArray = jsonArray.substring(next);
					count++;
				} while (count < 50);
				adapter.setItems(items);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * Expects an object with a hotstreams array. Entries without a name are skipped but still
		 * use up an index, so titles can skip numbers. A missing array or a non-object element
		 * throws, and the list is left unchanged.
		 */
		private void parseHotStreamsJson(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("hotstreams");
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (int ii = 0; ii < jsonArray.length(); ii++) {
					JSONObject m_jsonObject = jsonArray.getJSONObject(ii);
					if (m_jsonObject.has("name")) {
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("title", "hot_streams " + ii);
						data.put("content", m_jsonObject.optString("name"));
						data.put("filename", "rtmp://broadcast.alt-host.example:1935/liveshow/" + m_jsonObject.optString("name"));
						data.put("tvid", "");
						data.put("vid", "");
						data.put("is_vip", false);
						data.put("type", 11);
						items.add(data);
					}
				}
				adapter.setItems(items);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private void parseXiuStreamsTxt(String result) {
			// One entry per line, with the whole line used as the playable address; split drops
			// trailing empty lines.
			String[] streams = Pattern.compile("\n").split(result);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (int ii = 0; ii < streams.length; ii++) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("title", "xiu " + ii);
				data.put("content", streams[ii]);
				data.put("filename", streams[ii]);
				data.put("tvid", "");
				data.put("vid", "");
				data.put("is_vip", false);
				data.put("type", 11); // live_stream
				items.add(data);
			}
			adapter.setItems(items);
		}

		/**
		 * Walks docinfos, then each albumDocInfo's videoinfos, adding one vod entry per video that
		 * has a tvId; albums without videoinfos are skipped. getJSONObject and getInt are strict,
		 * so a document missing albumDocInfo or a video missing timeLength aborts the whole parse,
		 * and the list keeps its old content.
		 */
		private void parseQisoJson(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("docinfos");
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (int ii = 0; ii < jsonArray.length(); ii++) {
					JSONObject m_jsonObject = jsonArray.getJSONObject(ii);
					JSONObject albumInfo = m_jsonObject.getJSONObject("albumDocInfo");
					if (!(albumInfo.has("videoinfos"))) {
						continue;
					}
					JSONArray videosArray = albumInfo.getJSONArray("videoinfos");
					for (int jj = 0; jj < videosArray.length(); jj++) {
						JSONObject tvId_object = videosArray.getJSONObject(jj);
						if (tvId_object.has("tvId")) {
							Map<String, Object> data = new HashMap<String, Object>();
							// Example: itemTitle Clip with timeLength 120 gives the title
							// Clip[120s].
							data.put("title", tvId_object.optString("itemTitle")
									+ "[" + tvId_object.getInt("timeLength")
									+ "s]");
							// Non-vip entries get four spaces after the id in place of the " vip"
							// suffix.
							data.put("content", tvId_object.optString("tvId")
									+ (tvId_object.optBoolean("is_vip")? " vip" : "    "));
							data.put("tvid", tvId_object.optString("tvId"));
							data.put("vid", tvId_object.optString("vid"));
							data.put("is_vip", tvId_object.optBoolean("is_vip"));
							data.put("type", 1); // vod
							items.add(data);
						}
					}
				}
				adapter.setItems(items);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Same walk as parseQisoJson under the keys doc and album_doc_info, but titles come from
		 * the album, and timeLength is read with optInt, so a missing length is stored as 0
		 * instead of aborting the parse.
		 */
		private void parseSearchJson(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("doc");
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (int ii = 0; ii < jsonArray.length(); ii++) {
					JSONObject m_jsonObject = jsonArray.getJSONObject(ii);
					JSONObject albumInfo = m_jsonObject.getJSONObject("album_doc_info");
					if (!(albumInfo.has("videoinfos"))) {
						continue;
					}
					JSONArray videosArray = albumInfo.getJSONArray("videoinfos");
					for (int jj = 0; jj < videosArray.length(); jj++) {
						JSONObject tvId_object = videosArray.getJSONObject(jj);
						if (tvId_object.has("tvId")) {
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("title", albumInfo.optString("albumTitle"));
							data.put("content", tvId_object.optString("tvId")
									+ (tvId_object.optBoolean("is_vip")? " vip" : "    "));
							data.put("tvid", tvId_object.optString("tvId"));
							data.put("vid", tvId_object.optString("vid"));
							data.put("is_vip", tvId_object.optBoolean("is_vip"));
							data.put("timeLength", tvId_object.optInt("timeLength"));
							data.put("type", 1); // vod
							items.add(data);
						}
					}
				}
				adapter.setItems(items);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//本地版任务
	private class LocalFilesTask extends AsyncTask<String, Void, String> {
		private VideoListAdapter adapter;

		/**
		 * The background step only passes the first path through; listing the directory happens in
		 * onPostExecute via scanFiles.
		 */
		@Override
		protected String doInBackground(String... params) {
			return resolvePath(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			scanFiles(result);
		}

		LocalFilesTask(VideoListAdapter listAdapter) {
			adapter = listAdapter;
		}

		protected String resolvePath(String... paths) {
			return paths[0];
		}

		protected void scanFiles(String path) {
			// listFiles returns null when the path is not a readable directory; then setItems is
			// skipped and the previous list stays.
			File [] filelist = new File(path).listFiles();
			ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			if(filelist != null){
				for (int ii = 0; ii < filelist.length; ii++) {
					if(filelist[ii].isFile()){
						// A substring test on the whole name, not an extension check: cats.jpg
						// passes because it contains ts.
						if(filelist[ii].getName().contains("mp4") 
								|| filelist[ii].getName().contains("mov")
								|| filelist[ii].getName().contains("ts")
								|| filelist[ii].getName().contains("flv")
								|| filelist[ii].getName().contains("f4v")
								|| filelist[ii].getName().contains("mkv")){
							Map<String, Object> data = new HashMap<String, Object>();
							// ii counts every listing entry, including skipped ones, so file
							// titles can have gaps.
							data.put("title", "file" + ii);
							data.put("content", filelist[ii].getName());
							data.put("filename", filelist[ii].getPath());
							data.put("tvid", "");
							data.put("vid", "");
							data.put("is_vip", false);
							data.put("type", 6); // 本地影片
							items.add(data);
						}
					}
				}
				adapter.setItems(items);
			}
		}
	}
}
