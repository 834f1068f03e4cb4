/*
 * Shows the shareable widgets in a ViewPager with previous and next arrows, and reports loading
 * state and the focused widget to a SharingItemsListener. On first activity creation a
 * SharePreviewLoadTask renders the previews; onPreviewsLoaded caches them, reloads the adapter and
 * applies any selection queued by selectItemById. The adapter's instantiateItem calls back into
 * loadPreview to put an image on each page. startItemPreview runs an ItemPreviewLoadTask whose
 * bitmaps replace cached previews by index. m_previews is indexed in the adapter's item order, and
 * isLoading stays true while either task reference is set.
 */
package com.calvalor.recast.sharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.support.AppUtils;

import java.util.ArrayList;

/**
 * Sharepreview fragment for sharing activity
 */
public class SharingItemsFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    /**
     * Created in onCreateView; its getItems list is the one that every index-based method here
     * reads.
     */
    private SharingPagerAdapter m_adapter;

    private SharingItemsListener m_listener;
    /**
     * Each task field is non-null only while that task runs. It is cleared in the matching
     * completion callback or in onDestroy, and the null check stops a second task of the same kind
     * from starting.
     */
    private SharePreviewLoadTask m_previewTask;
    private ItemPreviewLoadTask m_itemTask;

    /* View stuff */
    private ViewPager m_pager;
    /**
     * Arrow bitmaps are rendered once per view; onActivityCreated resets this flag when a retained
     * instance gets a new view.
     */
    private boolean m_arrowsInitialized = false;
    /**
     * Index of the shown page in the adapter's item list, saved under the key "focuspage".
     */
    private int m_focusedPage = 0;
    /**
     * Widget id, not a page index, that is waiting to be selected once the view and items are
     * ready; -1 means no selection is pending.
     */
    private int m_initialPage = -1;

    /** widget previews for recasting */
    private ArrayList<Bitmap> m_previews = new ArrayList<Bitmap>();

    /*Arrow init*/
    private void updateArrows() {
        // Shows an arrow only where a move in that direction exists. With one item both arrows are
        // hidden; with 3 items, page 0 shows only next, page 2 shows only previous, and page 1
        // shows both. Does nothing before the view exists.
        if (getView() != null) {
            ImageView nextArrow = (ImageView) getView().findViewById(R.id.nextArrow);
            ImageView prevArrow = (ImageView) getView().findViewById(R.id.prevArrow);
            Context context = getActivity();
            if (!m_arrowsInitialized) {
                try {
                    // The flag is set before rendering, so a failed render is swallowed and not
                    // retried for this view.
                    m_arrowsInitialized = true;
                    int arrowHeightImg = (int) context.getResources().getDimension(R.dimen.share_arrow_img_height);
                    int arrowWidthImg = (int) context.getResources().getDimension(R.dimen.share_arrow_img_width);

                    Bitmap pArrow = AppUtils.renderDrawable(context, R.drawable.share_left_arrow, arrowWidthImg, arrowHeightImg);
                    Bitmap nArrow = AppUtils.renderDrawable(context, R.drawable.share_right_arrow, arrowWidthImg, arrowHeightImg);
                    nextArrow.setImageBitmap(nArrow);
                    prevArrow.setImageBitmap(pArrow);
                } catch (Exception e) {
                }
            }

            int numItems = m_adapter.getItems().size();
            if (numItems == 1) {
                prevArrow.setVisibility(View.INVISIBLE);
                nextArrow.setVisibility(View.INVISIBLE);
            } else {
                if (m_focusedPage == 0) {
                    prevArrow.setVisibility(View.INVISIBLE);
                } else {
                    prevArrow.setVisibility(View.VISIBLE);
                    prevArrow.setFocusable(true);
                }

                if (m_focusedPage == (numItems - 1)) {
                    nextArrow.setVisibility(View.INVISIBLE);
                } else {
                    nextArrow.setVisibility(View.VISIBLE);
                    nextArrow.setFocusable(true);
                }
            }
        }
    }

    /**
     * Puts the image on the page for item, where i is the item's index in the adapter list.
     * Callers are SharingPagerAdapter.instantiateItem and onItemPreviewsLoaded. It finds the pager
     * child tagged with the widget id and uses cached bitmap i if one exists; otherwise it renders
     * one at the settings preview size. It then refreshes the arrows and reports the current item.
     */
    void loadPreview(Context context, Widget item, int i) {
        View view = null;
        if (m_pager == null || m_pager.getChildCount() == 0)
            return;

        if (item == null)
            return;

        if (m_pager != null) {
            for (int j = 0; j < m_pager.getChildCount(); j ++) {
                View v = m_pager.getChildAt(j);
                // Relies on the adapter storing the widget id as the page's content description.
                if (Integer.parseInt(v.getContentDescription().toString()) == item.getId()) {
                    view = v;
                    break;
                }
            }
        }

        if (view == null)
            return;

        Bitmap preview = null;
        // With 3 cached previews, i = 3 falls back to a fresh render, and that bitmap is not added
        // to the cache.
        if (m_previews != null && m_previews.size() > i)
            preview = m_previews.get(i);
        else {
            float maxHeight = context.getResources().getDimension(R.dimen.settingsPreviewImageHeight);
            int w = (int) context.getResources().getDimension(R.dimen.settingsPreviewImageWidth);
            preview = item.renderScaledPreview(context, w, (int) maxHeight, false);
        }

        if (preview != null && view != null) {
            ImageView imagePreview = (ImageView) view.findViewById(R.id.previewimage);
            imagePreview.setImageBitmap(preview);
            updateArrows();

            if (m_listener != null) {
                m_listener.onItemChanged(getCurrentItem());
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.sharingitems, container, false);

        m_pager = (ViewPager) result.findViewById(R.id.contentsViewPager);
		m_adapter = new SharingPagerAdapter(this, getActivity());
		m_pager.setAdapter(m_adapter);
        m_pager.setOnPageChangeListener(this);
        result.findViewById(R.id.nextArrow).setOnClickListener(this);
        result.findViewById(R.id.prevArrow).setOnClickListener(this);
        // At this point the adapter has no items yet, because they are loaded only after the
        // previews arrive.
        updateArrows();

        if (savedInstanceState != null) {
            m_focusedPage = savedInstanceState.getInt("focuspage", 0);
        }

        // The retained instance keeps m_previews and the running tasks across configuration
        // changes, so onActivityCreated can reuse the cached previews.
        setRetainInstance(true);

        return result;
    }

    /** Public Overrides */
	@Override
    public final void onPageSelected(int position) {
        // Keeps m_focusedPage in step with the pager, which also covers arrow clicks and
        // selectItemById.
        m_focusedPage = position;
        updateArrows();

        if (m_listener != null) {
            m_listener.onItemChanged(getCurrentItem());
        }
	}

	@Override
    public final void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
    public final void onPageScrollStateChanged(int arg0) {
	}

    /** Public Methods */
    public final void startItemPreview(LocationInfo item) {
        // A null item is ignored. Loading is reported as true even when an item task is already
        // running, and that existing task is then left as it is.
        if (item != null) {
            if (m_listener != null) {
                m_listener.onLoadingChanged(true);
            }

            if (m_itemTask == null) {
                m_itemTask = new ItemPreviewLoadTask(getActivity().getApplicationContext(), this, m_adapter.getItems(), item);
                m_itemTask.execute();
            }
        }
    }

    public final void setListener(SharingItemsListener listener) {
        m_listener = listener;
    }

    public final void onPreviewsLoaded(ArrayList<Bitmap> previews) {
        // The task reference is cleared first so that isLoading turns false. The items are
        // reloaded after the previews are appended so the new pages find their cached bitmaps, and
        // the queued selection is applied last.
        m_previewTask = null;
        if (getView() != null) {
            getView().findViewById(R.id.msg).setVisibility(View.GONE);
        }

        m_previews.addAll(previews);
        m_adapter.reloadItems();
        selectItemById(m_initialPage);
        if (m_listener != null) {
            m_listener.onLoadingChanged(false);
        }
    }

    public final boolean isLoading() {
        return m_previewTask != null || m_itemTask != null;
    }

    public final Widget getCurrentItem() {
        // Requires the adapter list to hold more than m_focusedPage items, for example after
        // onPreviewsLoaded has run.
        return m_adapter.getItems().get(m_focusedPage);
    }

    public final void onItemPreviewsLoaded(ArrayList<Bitmap> previews) {
        m_itemTask = null;
        if (getView() != null) {
            getView().findViewById(R.id.msg).setVisibility(View.GONE);
        }

        // Bitmap i replaces cached preview i, so m_previews must already hold at least as many
        // entries as previews, because ArrayList.set cannot grow the list.
        ArrayList<Widget> items = m_adapter.getItems();
        for (int i = previews.size() - 1; i >= 0; i--) {
            m_previews.set(i, previews.get(i));
            loadPreview(getActivity(), items.get(i), i);
        }

        if (m_listener != null) {
            m_listener.onLoadingChanged(false);
        }
    }

    public final void selectItemById(int id) {
        // The id is stored before the readiness checks, so a call made before the pager or items
        // exist is applied later by onPreviewsLoaded. With item ids [7, 12, 30], id 12 selects
        // page 1. An id that is not found stays pending.
        m_initialPage = id;
        if (getView() == null || m_initialPage == -1 || m_pager == null)
            return;

        ArrayList<Widget> items = m_adapter.getItems();
        if (items == null)
            return;
        int i = 0;
        for (Widget item : items) {
            int itemId = item.getId();
            if (itemId == m_initialPage) {
                m_focusedPage = i;
                m_pager.setCurrentItem(i);
                m_initialPage = -1;
                return;
            }
            i++;
        }
    }

    /** Lifecycle */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Empty cache: report loading and start the preview task. Otherwise this is a retained
        // instance with a new view, so reset the arrow flag, hide the message, rebuild the pages
        // and refresh the arrows.
        if (m_previews.size() == 0) {
            if (m_previews.size() == 0) {
                if (m_listener != null) {
                    m_listener.onLoadingChanged(true);
                }

                if (m_previewTask == null) {
                    m_previewTask = new SharePreviewLoadTask(getActivity().getApplicationContext(), this);
                    m_previewTask.execute();
                }
            }
        } else {
            m_arrowsInitialized = false;
            if (getView() != null) {
                getView().findViewById(R.id.msg).setVisibility(View.GONE);
            }

            m_adapter.reloadItems();
            if (m_listener != null) {
                m_listener.onLoadingChanged(false);
            }
            updateArrows();
        }
    }

   @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView when the fragment is created again.
        outState.putInt("focuspage", m_focusedPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // The pager keeps the target page within its bounds, and its onPageSelected callback
        // updates m_focusedPage.
        if (m_focusedPage != -1) {
            switch (v.getId()) {
                case R.id.nextArrow:
                    m_pager.setCurrentItem(m_focusedPage + 1);
                    break;
                case R.id.prevArrow:
                    m_pager.setCurrentItem(m_focusedPage - 1);
                    break;
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Tasks are cancelled before the bitmaps are recycled, so no onPostExecute delivers
        // previews into a recycled cache.
        if (m_previewTask != null) {
            m_previewTask.cancel(true);
            m_previewTask = null;
        }
        if (m_itemTask != null) {
            m_itemTask.cancel(true);
            m_itemTask = null;
        }

        for (Bitmap preview : m_previews) {
            preview.recycle();
        }
        m_previews.clear();
        m_listener = null;
        // The listener and cache are released after recycling, so this instance cannot report
        // changes or serve previews afterwards.
        m_previews = null;

        super.onDestroy();
    }
}
