/*
 * Shows the tracks of one album as a list, plays the track the user taps, and highlights the row
 * that is playing. The album id is set before the view is built. onCreateView then wires the list
 * to MainActivity's shared ximalayaList and starts fectData, which downloads the album's tracks,
 * appends them to that list and starts playing the first one. MainActivity's music-change callback
 * and row taps both move the highlighted index. Playback state and the track list live in
 * MainActivity, so this fragment only updates its fields and calls platNetMusicForThread.
 */
package com.ralsalix.jbsmartcar;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiMaLaYaCloassifyFourListFragment extends Fragment{
    private int album_id; // 请求的ablum id
    private listAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Position of the highlighted row; it starts at 0, so the first row is coloured as current as
     * soon as tracks appear, before anything is tapped.
     */
    private int index = 0;

	private MainActivity mainActivity;
    /**
     * Must be called before the view is created, because fectData reads album_id when it builds
     * the tracks URL in onCreateView.
     */
    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast ties this fragment to MainActivity; onCreateView, the adapter and the HTTP
		// callbacks all dereference mainActivity and would fail if it were null.
		mainActivity = (MainActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ximalaya_four_fragment, container, false);
		// Runs before the adapter is created and before fectData appends tracks, since both read
		// and add to mainActivity.ximalayaList.
		mainActivity.cleanListAndMediaPlayer();
		ListView listview = (ListView)view.findViewById(R.id.fragment_music_list_view);
		adapter = new listAdapter(getActivity());
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Updating index and refreshing first makes the tapped row turn the highlight
				// colour straight away, before playback starts.
				index = position;
				adapter.notifyDataSetChanged();
				XiMaLaYaCloassifyFourBean bean = mainActivity.ximalayaList.get(position);
				mainActivity.musicNameStr = bean.getTitle();
				mainActivity.musicAuthorStr = mainActivity.getResources().getString(R.string.ximalaya_fm);
				mainActivity.musicAlbumUrlStr= bean.getImageUrl();
				// MainActivity plays by list position, so netMusicId is the row index into
				// ximalayaList, not the track's server id.
				mainActivity.netMusicId = position;
				mainActivity.platNetMusicForThread();
			}
		});
		fectData();
		
		
		// Lets MainActivity move the highlight when it changes track on its own, for example when
		// moving to the next track; the adapter null check guards a callback that arrives before
		// the adapter exists.
		mainActivity.setNetMusicChangleListener(new MainActivity.onMusicChangleListener() {
			
			@Override
			public void onMusicChangle(int musicId) {
				index = musicId;
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
		});
		
		// Shows the activity's back button and hides its connection text while this list is on
		// screen.
		mainActivity.backImage.setVisibility(View.VISIBLE);
		mainActivity.conncetTextView.setVisibility(View.GONE);
		
		return view;
	}
	
	private class listAdapter extends BaseAdapter
    {
    	private LayoutInflater inflater;
    	private DisplayImageOptions options;    	
         private ImageLoader imageLoader;
    	

    	public listAdapter(Context context)
    	{
    		inflater  = LayoutInflater.from(context); 

            // Missing or failed covers fall back to the default category drawable; RGB_565 halves
            // memory per pixel compared with ARGB_8888, and covers fade in over 300 ms.
            options = new DisplayImageOptions.Builder()
            		.showImageForEmptyUri(R.drawable.category_highlight_default)
                    .showImageOnFail(R.drawable.category_highlight_default)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();

            imageLoader = ImageLoader.getInstance();
    	}

		@Override
		public int getCount() {
			return mainActivity.ximalayaList.size();
		}

		@Override
		public Object getItem(int position) {
			return mainActivity.ximalayaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled rows reuse the Holder stored in the view's tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView == null)
			{
				holder = new Holder();
				convertView = inflater.inflate(R.layout.fragment_fm_classify_for_play_list_item, null);
				holder.imageView = (RoundedImageView)convertView.findViewById(R.id.four_play_image);
				holder.nameText = (TextView)convertView.findViewById(R.id.four_play_text);
				convertView.setTag(holder);
			}
			else
			{
				holder =(Holder)convertView.getTag();
			}
			
			XiMaLaYaCloassifyFourBean bean = mainActivity.ximalayaList.get(position);
			holder.nameText.setText(bean.getTitle());
			// Every bound row sets its colour in both branches, because a recycled view keeps the
			// colour it had in its previous position.
			if(position == index) {
				holder.nameText.setTextColor(getResources().getColor(R.color.colorPrimary));
			}else {
				holder.nameText.setTextColor(getResources().getColor(R.color.list_device_color));
			}
			imageLoader.displayImage(bean.getImageUrl(), holder.imageView, options);
			
			return convertView;
		}
		
		class Holder
		{
			private RoundedImageView imageView;
			private TextView nameText;
		}
    	
    }
	
	private void fectData() {
		// The dialog is created once and reused; it cannot be cancelled by touch or back, so it
		// stays up until one of the two callbacks dismisses it.
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.fm_perpare_hint));
		}
		progressDialog.show();
        String url = XiMaLaYaContentData.getFourStrUrl(getActivity(),album_id);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
				try {
					// The body is decoded as UTF-8 before JSON parsing; a "ret" of 0 is the only
					// value treated as success, and any other value shows the error hint.
					String jsonString = new String(responseBody, "utf-8");
					JSONObject ximalayaPraser = new JSONObject(jsonString);
					if(0 == ximalayaPraser.getInt("ret")) {
						JSONObject messageObject = ximalayaPraser.getJSONObject("album");
						@SuppressWarnings("unused")
						String title = messageObject.getString("title");
						JSONArray jsonArray = messageObject.getJSONArray("tracks");
						// A missing field throws JSONException mid-loop. Tracks added before it
						// stay in the list and are shown with the error hint, but nothing is
						// played.
						for(int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							XiMaLaYaCloassifyFourBean bean = new XiMaLaYaCloassifyFourBean();
							bean.setTitle(json.getString("title"));
							bean.setId(json.getInt("id"));
							bean.setImageUrl(json.getString("cover_url_middle"));
							bean.setPlay_url_32(json.getString("play_url_32"));
							bean.setPlay_url_64(json.getString("play_url_64"));
							mainActivity.ximalayaList.add(bean);
						}
						// With three tracks parsed, the list holds three beans, netMusicId becomes
						// 0 and the first track starts, matching the initial highlight on row 0.
						if(!mainActivity.ximalayaList.isEmpty()) {
							mainActivity.netMusicId = 0;
							mainActivity.platNetMusicForThread();
						}
						adapter.notifyDataSetChanged();
					}else {
						Toast.makeText(getActivity(), getString(R.string.fm_net_error_hint), Toast.LENGTH_SHORT).show();
					}
					
				} catch (UnsupportedEncodingException e) {
					// An encoding failure only logs; the dialog is already dismissed and nothing
					// is shown or played.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					// Refreshes so any tracks added before the bad entry are drawn along with the
					// error toast.
					adapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), getString(R.string.fm_net_error_hint), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
				// A network or HTTP failure leaves ximalayaList as it was and only shows a toast.
				Toast.makeText(getActivity(), getString(R.string.fm_net_error), Toast.LENGTH_SHORT).show();
			}
		});
        
	}
}
