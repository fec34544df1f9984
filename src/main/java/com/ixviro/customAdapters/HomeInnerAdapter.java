/*
 * Binds a list of news items into a RecyclerView in one of three layouts, chosen by the type
 * string given at construction, plus a spinner row for every null entry. getItemViewType separates
 * real items from nulls, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills the views and routes taps to the callback interfaces. The click callbacks receive
 * arrayPosition together with the tapped item's position, while share receives the item itself.
 * The list is held by reference, so the caller changes it and then notifies the adapter.
 * setOnLoadMoreListener and setLoaded share the isLoading flag: reaching the bottom reports once,
 * then stays silent until setLoaded is called.
 */
package com.ixviro.customAdapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviro.R;
import com.ixviro.callBackInterface.OnLoadMoreListener;
import com.ixviro.modalClasses.DownloadModel;
import com.ixviro.requestAPI.NewNewResponse;
import com.ixviro.utils.CommonFunctions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.util.List;

public class HomeInnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Values returned by getItemViewType; onCreateViewHolder returns null for any other value,
	 * which getItemViewType never produces.
	 */
	private static final int VIEW_TYPE_ITEM = 0;
	private static final int VIEW_TYPE_LOADING = 1;

	private final Context activity;
	private final List<NewNewResponse.Data.ItemsItem> arrayList;
	private OnLoadMoreListener onLoadMoreListener;
	/**
	 * Starts false, becomes true when a load-more is reported, and stays true until setLoaded
	 * clears it.
	 */
	private boolean isLoading;
	private final RecyclerView rv;
	/**
	 * Read by both onCreateViewHolder and onBindViewHolder to choose the layout and the binding.
	 * It is never reassigned, so every holder of one adapter uses the same layout. It must not be
	 * null, since equals is called on it.
	 */
	String type;
	OnClickLiseners clicks;
	OnClickLiseners.OnClickCat clickcat;
	/**
	 * Taken from the constructor's position argument and passed as the first argument of every
	 * click callback, next to the tapped item's position.
	 */
	int arrayPosition;
	OnClickLiseners.OnClickBookmark bookmark;
	OnClickShare onClickShare;

	public HomeInnerAdapter(RecyclerView rv, List<NewNewResponse.Data.ItemsItem> arrayList, Context activity, String type, OnClickLiseners clicks, OnClickLiseners.OnClickCat clickcat, int position, OnClickLiseners.OnClickBookmark bookmark,OnClickShare onClickShare)
	{
		this.arrayList = arrayList;
		this.activity = activity;
		this.rv = rv;
		this.type = type;
		this.clicks = clicks;
		this.clickcat = clickcat;
		this.arrayPosition = position;
		this.bookmark = bookmark;
		this.onClickShare = onClickShare;

	}

	/**
	 * Defers to RecyclerView.Adapter, whose default returns no stable id.
	 */
	@Override
	public long getItemId(int position)
	{
		return super.getItemId(position);
	}

	/**
	 * Must be called after each load-more finishes; until then the scroll listener does not report
	 * again.
	 */
	public void setLoaded()
	{
		isLoading = false;
	}

	/**
	 * Each call adds another scroll listener to rv, so it is meant to be called once per adapter.
	 * On every scroll-state change the listener checks whether the list can still scroll down; at
	 * the bottom with no load pending, it calls onLoadMore and sets isLoading.
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener)
	{
		this.onLoadMoreListener = onLoadMoreListener;
		rv.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
				if (!recyclerView.canScrollVertically(1) && !isLoading)
				{
					if (HomeInnerAdapter.this.onLoadMoreListener != null)
						HomeInnerAdapter.this.onLoadMoreListener.onLoadMore();
					// Set even when no listener is registered, so in that case only setLoaded
					// re-enables the check.
					isLoading = true;
				}
			}
		});
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// UserViewHolder looks up every id, and findViewById gives null for views the chosen
		// layout lacks, so each bind branch must only touch views present in its own layout.
		if (viewType == VIEW_TYPE_ITEM)
		{
			View view;
			if (type.equals("provider"))
			{
				view = LayoutInflater.from(activity).inflate(R.layout.provider_item, parent, false);
			}else if (type.equals("All_Article_Ixviro_03")){
				view = LayoutInflater.from(activity).inflate(R.layout.inflator_home_new_adapter, parent, false);
			}

			else
				view = LayoutInflater.from(activity).inflate(R.layout.home_list_adapter, parent, false);
			return new UserViewHolder(view);
		} else if (viewType == VIEW_TYPE_LOADING)
		{
			View view = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
			return new LoadingViewHolder(view);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position)
	{
		// Holders are created per view type, so this instanceof check follows the null/non-null
		// split from getItemViewType.
		if (holder instanceof UserViewHolder)
		{
			final UserViewHolder userViewHolder = (UserViewHolder) holder;

			if (type.equals("provider"))
			{

				// In the provider layout only the logo is tappable, and it reports through
				// clickcat rather than clicks; the lambda captures the position from bind time.
				userViewHolder.ivLogo.setOnClickListener(v -> clickcat.clickCat(arrayPosition, position));
				userViewHolder.inner_layout.setVisibility(View.GONE);
				userViewHolder.tvTitle.setText(arrayList.get(position).getName());

				String profile = arrayList.get(position).getThumb();

				// A null or empty thumb URL shows the nopreview drawable directly instead of
				// starting a Glide load.
				if (profile != null && !profile.isEmpty())
				{

					Glide.with(activity)
							.load(profile)
							.centerCrop()
							.into(userViewHolder.ivLogo);

				} else
				{
					userViewHolder.ivLogo.setImageResource(R.drawable.nopreview);
				}
			}
			else if (type.equals("All_Article_Ixviro_03"))
			{
				userViewHolder.rlMain.setOnClickListener(v -> clicks.clickListeners(arrayPosition, position));
				userViewHolder.ivLogo.setOnClickListener(v -> clicks.clickListeners(arrayPosition, position));
				userViewHolder.inner_layout.setOnClickListener(v -> clicks.clickListeners(arrayPosition, position));
				userViewHolder.inner_layout2.setOnClickListener(v -> clicks.clickListeners(arrayPosition, position));

				userViewHolder.ivBookmark.setOnClickListener(v -> bookmark.clickBookmark(arrayPosition, position));

				userViewHolder.iv_download.setOnClickListener(v -> bookmark.clickDownload(arrayPosition, position));

				userViewHolder.ivShare.setOnClickListener(v -> shareBranchLink(arrayList.get(position)));

				// Builds bold author text, a separator and then the description; the color
				// attribute is the int returned by getColor, written in decimal. tvTitle receives
				// this string, while tvDes below receives the item title.
				String sourceString = " <font color='" + activity.getResources().getColor(R.color.background) + "' style='bold'><bold> " + arrayList.get(position).getAuthor() + " | </bold></font>" + arrayList.get(position).getDescription();

				// A download counts as present when a stored DownloadModel has the same id.
				if (DownloadModel.isDownloaded(arrayList.get(position).getId()))
				{
					userViewHolder.iv_download.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tick_dark));
				} else
				{
					userViewHolder.iv_download.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.download_));
				}

				userViewHolder.tvTitle.setText(Html.fromHtml(sourceString), TextView.BufferType.SPANNABLE);

				userViewHolder.tvDes.setText(arrayList.get(position).getTitle());
				userViewHolder.tvAuthor.setText(arrayList.get(position).getProvider().getName());
				userViewHolder.tvProvider.setText(arrayList.get(position).getProvider().getName());

				// Both icon states are set on every bind, so a recycled holder never keeps the
				// previous row's bookmark icon.
				if (arrayList.get(position).isBookmark())
				{
					userViewHolder.ivBookmark.setImageResource(R.drawable.bookmark_sel);
				} else
				{
					userViewHolder.ivBookmark.setImageResource(R.drawable.bookmark);
				}

				// The placeholder shows while Glide loads and the error image shows if the load
				// fails; the same options serve both image loads below.
				RequestOptions requestOptions = new RequestOptions();
				requestOptions = requestOptions.placeholder(R.drawable.nopreview);
				requestOptions = requestOptions.error(R.drawable.nopreview);

				String image = arrayList.get(position).getNewsThumb();

				if (image != null && !image.isEmpty())
				{
					Glide.with(activity)
							.load(image)
							.centerCrop()
							.apply(requestOptions)
							.into(userViewHolder.ivLogo);
				} else
				{
					userViewHolder.ivLogo.setImageResource(R.drawable.nopreview);

				}

				String profile = arrayList.get(position).getProvider().getThumb();
				if (profile != null && !profile.isEmpty())
				{
					Glide.with(activity)
							.load(profile)
							.apply(requestOptions)
							.into(userViewHolder.logo);
				} else
				{
					userViewHolder.logo.setImageResource(R.drawable.nopreview);


				}


				userViewHolder.tvDate.setVisibility(View.VISIBLE);
				// getCreatedAt is shown exactly as returned, with no formatting.
				userViewHolder.tvDate.setText(arrayList.get(position).getCreatedAt());


				// tvTime is made visible first, so a holder hidden by an earlier failed parse
				// shows again. Only ParseException is caught, and on it the duration view is
				// hidden.
				try
				{
					userViewHolder.tvTime.setVisibility(View.VISIBLE);
					String formatTime = arrayList.get(position).getMedia().getFormatTime();
					String time = CommonFunctions.getTimeFromDuration(formatTime);
					userViewHolder.tvTime.setText(time);

				} catch (ParseException e)
				{
					userViewHolder.tvTime.setVisibility(View.GONE);

					e.printStackTrace();
				}

				// Only the exact, case-sensitive string Yes counts as played; getNews_seen must
				// not return null.
				final boolean showPlayed = (arrayList.get(position).getNews_seen().equals("Yes"));


				// rlPlayed is hidden for every item, played or not.
				userViewHolder.rlPlayed.setVisibility(View.GONE);

				// Overwrites the duration just set, so played items show the listened text instead
				// of a time; unplayed items get the play icon back.
				if (showPlayed)
				{
					userViewHolder.icPlay.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tick));
					userViewHolder.tvTime.setText(activity.getText(R.string.article_listen));
				} else
				{
					userViewHolder.icPlay.setImageDrawable(ContextCompat.getDrawable(activity, android.R.drawable.ic_media_play));
				}
			} else

			{
				// Unlike the article branch, tvTitle gets the plain title and tvDes the
				// description, and inner_layout is shown explicitly.
				userViewHolder.inner_layout.setVisibility(View.VISIBLE);
				userViewHolder.tvTitle.setText(arrayList.get(position).getTitle());

				userViewHolder.tvDes.setText(arrayList.get(position).getDescription());

				if (arrayList.get(position).isBookmark())
				{

					userViewHolder.ivBookmark.setImageResource(R.drawable.bookmark_sel);
				} else
				{
					userViewHolder.ivBookmark.setImageResource(R.drawable.bookmark);


				}

				if (DownloadModel.isDownloaded(arrayList.get(position).getId()))
				{
					userViewHolder.iv_download.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tick_dark));

				} else
				{
					userViewHolder.iv_download.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.download_));
				}


				RequestOptions requestOptions = new RequestOptions();
				requestOptions = requestOptions.placeholder(R.drawable.nopreview);
				requestOptions = requestOptions.error(R.drawable.nopreview);

				String image = arrayList.get(position).getNewsThumb();

				if (image != null && !image.isEmpty())
				{
					Glide.with(activity)
							.load(image)
							.centerCrop()
							.apply(requestOptions)
							.into(userViewHolder.ivLogo);
				} else
				{
					userViewHolder.ivLogo.setImageResource(R.drawable.nopreview);


				}

				// This branch loads the provider's white thumbnail into tv_logo, where the article
				// branch loads the thumb into logo.
				String profile = arrayList.get(position).getProvider().getWhiteThumbnail();
				if (profile != null && !profile.isEmpty())
				{
					Glide.with(activity)
							.load(profile)
							.apply(requestOptions)
							.into(userViewHolder.tv_logo);
				} else
				{
					userViewHolder.tv_logo.setImageResource(R.drawable.nopreview);


				}

				try
				{
					userViewHolder.tvTime.setVisibility(View.VISIBLE);
					String formatTime = arrayList.get(position).getMedia().getFormatTime();
					String time = CommonFunctions.getTimeFromDuration(formatTime);
					userViewHolder.tvTime.setText(time);

				} catch (ParseException e)
				{
					userViewHolder.tvTime.setVisibility(View.GONE);

					e.printStackTrace();
				}


				// As in the article branch, a played item replaces the duration text with the
				// listened string.
				final boolean showPlayed = (arrayList.get(position).getNews_seen().equals("Yes"));

				if (showPlayed)
				{
					userViewHolder.icPlay.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tick));
					userViewHolder.tvTime.setText(activity.getText(R.string.article_listen));
				} else
				{
					userViewHolder.icPlay.setImageDrawable(ContextCompat.getDrawable(activity, android.R.drawable.ic_media_play));
				}

				// The taps below open the item from the row, inner layout or card; tvDate and the
				// share button are not bound in this branch.
				userViewHolder.rlPlayed.setVisibility(View.GONE);

				userViewHolder.rlMain.setOnClickListener(v -> clicks.clickListeners(arrayPosition, position));
				userViewHolder.inner_layout.setOnClickListener(v -> clicks.clickListeners(arrayPosition, position));
				userViewHolder.cardView.setOnClickListener(v -> clicks.clickListeners(arrayPosition, position));

				userViewHolder.ivBookmark.setOnClickListener(v -> bookmark.clickBookmark(arrayPosition, position));
				userViewHolder.iv_download.setOnClickListener(v -> bookmark.clickDownload(arrayPosition, position));

			}
		} else if (holder instanceof LoadingViewHolder)
		{
			LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
			// The spinner row has no data; only its progress bar is set to indeterminate.
			loadingViewHolder.progressBar.setIndeterminate(true);
		}
	}

	/**
	 * Forwards the tapped item itself, not positions, to the share callback.
	 */
	public void shareBranchLink(NewNewResponse.Data.ItemsItem item){
		onClickShare.onShareClick(item);
	}

	@Override
	public int getItemCount()
	{
		// A null list counts as empty, so getItemViewType is never asked for a position.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// A null entry marks the loading footer; the caller adds a null item to make the spinner
		// row appear.
		return arrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
	}

	private static class LoadingViewHolder extends RecyclerView.ViewHolder
	{
		private final ProgressBar progressBar;

		private LoadingViewHolder(View view)
		{
			super(view);
			progressBar = view.findViewById(R.id.progressBar1);
		}
	}

	/**
	 * Looks up every view id used by any of the three layouts once, at creation; ids absent from
	 * the inflated layout stay null.
	 */
	private static class UserViewHolder extends RecyclerView.ViewHolder
	{
		TextView tvTitle, tvDes, tvProvider, tvTime, tvDate, tvAuthor;
		ImageView ivBookmark, ivShare, logo, ivLogo, tv_logo, iv_download;
		RelativeLayout rlPlayed, inner_layout, inner_layout2;
		CardView cardView;
		ImageView icPlay;
		ConstraintLayout rlMain;


		private UserViewHolder(View itemView)
		{
			super(itemView);

			ivShare = itemView.findViewById(R.id.ivShare);
			logo = itemView.findViewById(R.id.logo);
			rlMain = itemView.findViewById(R.id.rlMain);
			tv_logo = itemView.findViewById(R.id.tv_logo);
			iv_download = itemView.findViewById(R.id.iv_download);
			cardView = itemView.findViewById(R.id.cardView);
			tvTitle = itemView.findViewById(R.id.tvTitle);
			tvDes = itemView.findViewById(R.id.tvDes);
			tvProvider = itemView.findViewById(R.id.tvProvider);
			tvTime = itemView.findViewById(R.id.tvTime);
			tvDate = itemView.findViewById(R.id.tvDate);
			ivBookmark = itemView.findViewById(R.id.ivBookmark);
			ivLogo = itemView.findViewById(R.id.ivLogo);
			tvAuthor = itemView.findViewById(R.id.tvAuthor);
			rlPlayed = itemView.findViewById(R.id.rlPlayed);
			icPlay = itemView.findViewById(R.id.icPlayN);
			inner_layout = itemView.findViewById(R.id.inner_layout);
			inner_layout2 = itemView.findViewById(R.id.inner_layout2);

		}
	}
}
