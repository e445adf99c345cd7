/*
 * Drives a chat-style RecyclerView of envelopes, text messages and ad rows through a
 * MultiTypeAdapter, acting as the view side of RedEnvelopesPresenter. The host calls onCreateView,
 * then onResume and onPause, and finally onDestroy; requestData asks the presenter to load, and
 * results return through onDataLoaded, onMessageReceived, onHongBaoOpened and onLoadError. While
 * the page is resumed, scheduleAdRequest posts a delayed task on rootView that asks the presenter
 * for a random message, and a received random message schedules the next, forming a repeating
 * feed. The flags requestPending, presenter.randomRequesting, presenter.hasPendingHongBao and
 * autoScroll gate loading, random requests, which envelope gets the finger guide, and whether new
 * rows scroll into view.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.garrilix.common.bean.AppConfigBean;
import com.garrilix.common.bean.redenvelope.HongBaoBean;
import com.garrilix.common.bean.redenvelope.HongBaoBeanList;
import com.garrilix.common.bean.redenvelope.HongBaoMessage1Bean;
import com.garrilix.common.bean.redenvelope.HongBaoMessage2Bean;
import com.garrilix.common.bean.redenvelope.HongBaoMessageADBean;
import com.garrilix.common.bean.redenvelope.HongBaoRandomBean;
import com.garrilix.common.manager.XLinearLayoutManager;
import com.garrilix.common.widget.PullRefreshLayout;
import com.brivalio.v.show.R;
import com.brivalio.v.show.plays.activity.RedEnvelopesActivity;
import com.brivalio.v.show.plays.dialog.ChatInputDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.drakeet.multitype.MultiTypeAdapter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 红包群视图
 */
public class RedEnvelopesView implements View.OnClickListener, PullRefreshLayout.OnRefreshListener {
    // ─── 静态常量 ───
    private static final String TAG = RedEnvelopesView.class.getSimpleName();

    // ─── 核心依赖 ───
    private final Activity activity;
    private final RedEnvelopesPresenter presenter;
    private final HongBaoClickListener clickListener;

    // ─── 广告插入 ───
    private int itemsSinceAd = 0;

    // ─── 自动滚动 ───
    private volatile boolean autoScroll = true;

    // ─── 生命周期 ───
    private boolean firstLoad = true;
    // 上次是否已经请求数据了
    private boolean requestPending;

    // 页面是否处于显示状态
    private boolean resumed;

    // ─── 定时任务 ───
    private final Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            // Posted by onRecyclerTouch 5 s after the finger lifts; it turns auto scroll back on
            // and smooth-scrolls to the last row, and with an empty list only the flag changes.
            autoScroll = true;
            int count = adapter.getItems().size();
            if (count > 0 && recyclerView != null) {
                recyclerView.smoothScrollToPosition(count - 1);
            }
        }
    };

    /**
     * Releases presenter.randomRequesting 4 s after requestAd set it, so a reply that never
     * arrives cannot block later random requests.
     */
    private final Runnable clearRequestFlagTask = new Runnable() {
        @Override
        public void run() {
            presenter.randomRequesting = false;
        }
    };

    private final Runnable requestAdTask = new Runnable() {
        @Override
        public void run() {
            // Rechecked when the task fires because the page may have paused or the activity
            // finished during the delay.
            if (resumed && !isActivityGone()) {
                requestAd();
            }
        }
    };

    /**
     * Every insert goes through addToList, so rows held here are Gson copies of the beans passed
     * in, not the beans themselves.
     */
    private List<Object> messages = new ArrayList<>();  // 红包列表
    private MultiTypeAdapter adapter;   // 红包列表适配器
    /**
     * Lazily recreated in addToList if null; used only there, to copy beans into their row class.
     */
    private static Gson gson = new Gson();

    // ─── UI ───
    private PullRefreshLayout pullRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout bottomLayout;
    private RelativeLayout rootView;
    private ImageView refreshButton;
    private TextView emptyView;
    private ProgressBar loadingBar;
    private NetworkChangeReceiver networkReceiver;
    private TextView titleView;
    // 数据
    private HongBaoBeanList hongBaoList;

    /**
     * Only stores dependencies; views, adapter and receiver exist after onCreateView, which must
     * run before any method touching rootView or adapter.
     */
    public RedEnvelopesView(Activity activity, RedEnvelopesPresenter presenter, HongBaoClickListener clickListener) {
        this.activity = activity;
        this.presenter = presenter;
        this.clickListener = clickListener;
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetworkChangeReceiver();
        networkReceiver.setOnNetworkChangeListener(() -> onNetworkChanged());
        IntentFilter intentFilter = new IntentFilter();
        // onDestroy unregisters this receiver from the same activity.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        activity.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Appends the user's own text as a type-3 HongBaoMessage2Bean, taking name and picture from
     * AdSwitchConfig user data, or "我" and the loaded group picture when those are empty.
     */
    private void sendMessage(String message) {
        if (presenter == null || adapter == null || recyclerView == null || messages == null) {
            return;
        }
        HongBaoBean mHongBaoBean = new HongBaoMessage2Bean();
        mHongBaoBean.setMsg(message);

        AppConfigBean.UserDataBean userData = AdSwitchConfig.instance.getUserData();
        String myName = "";
        String myPic = "";
        if (userData != null) {
            myName = userData.getUname();
            myPic = userData.getPic();
        }
        mHongBaoBean.setName(TextUtils.isEmpty(myName) ? "我" : myName);
        mHongBaoBean.setTouxiang(TextUtils.isEmpty(myPic) ? hongBaoList.getPic() : myPic);
        mHongBaoBean.setType(3);
        addToList(mHongBaoBean, messages);
        // With 5 rows, position 4 is inserted and positions 3 to 4 are rebound.
        adapter.notifyItemInserted(messages.size() - 1);
        if (messages.size() > 1) {
            adapter.notifyItemRangeChanged(messages.size() - 2, 2);
        }
        // Jumps without animation and ignores autoScroll, so the sender's own message is brought
        // into view.
        recyclerView.scrollToPosition(messages.size() - 1);
        presenter.onMessageSent(message);
    }

    /**
     * Pauses auto scroll while a finger is down and cancels a pending return to the bottom;
     * lifting or cancelling the touch posts that return for 5 s later. Returning false leaves the
     * event to the RecyclerView so scrolling still works.
     */
    private boolean onRecyclerTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rootView.removeCallbacks(scrollToBottomTask);
                autoScroll = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rootView.postDelayed(scrollToBottomTask, 5000);
                break;
        }
        return false;
    }

    /**
     * Arms requestAdTask after hongBaoList's ad_msg_rate seconds, e.g. a rate of 3 posts it 3000
     * ms later. It does nothing while a random request is in flight, before any list has loaded,
     * while paused, or while a full load is pending; removing the old callback first keeps at most
     * one task queued.
     */
    private synchronized void scheduleAdRequest() {
        if (isActivityGone() ||
                presenter.randomRequesting || hongBaoList == null || !resumed || !ActivityUtils.isAvailable(activity) || requestPending) {
            return;
        }
        rootView.removeCallbacks(requestAdTask);
        rootView.postDelayed(requestAdTask, hongBaoList.getAd_msg_rate() * 1000L);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void highlightFirstOpenable() {
        // 从后往前遍历messages，找到第一个 HongBaoBean 且 hb_status == 1，显示手指引导
        int targetIndex = -1;
        // Walks from the newest row backwards, so the last envelope in the list with hb_status 1
        // gets the finger.
        for (int i = messages.size() - 1; i >= 0; i--) {
            Object item = messages.get(i);
            if (item instanceof HongBaoBean
                    && ((HongBaoBean) item).getHb_status() == 1) {
                targetIndex = i;
                ((HongBaoBean) item).setShowFinger(true);
                break;
            }
        }
        adapter.setItems(messages);
        adapter.notifyDataSetChanged();
        if (-1 != targetIndex) {
            // 滚动到目标位置的前一个位置
            int scrollPosition = targetIndex - 1;
            // Target 5 scrolls to 4; target 0 would give -1, so the target itself is kept.
            if (scrollPosition < 0) {
                scrollPosition = targetIndex;
            }
            recyclerView.scrollToPosition(scrollPosition);
        }
    }

    private void showLoading() {
        if (null != loadingBar) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Allows one random-message request at a time; the flag is cleared by onMessageReceived when a
     * random bean arrives or by clearRequestFlagTask after 4 s, whichever comes first.
     */
    private void requestAd() {
        if (presenter.randomRequesting) return;
        presenter.randomRequesting = true;
        // 4 秒后自动清除请求标记
        rootView.removeCallbacks(clearRequestFlagTask);
        rootView.postDelayed(clearRequestFlagTask, 4000);
        // The argument is "2" when presenter.hasPendingHongBao is set; the presenter decides what
        // it means.
        presenter.requestRandomMessage(presenter.hasPendingHongBao ? "2" : "");
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void setupTouchListener() {
        recyclerView.setOnTouchListener((v, event) -> onRecyclerTouch(v, event));
    }

    /**
     * Adds a copy of the bean, rebuilt through Gson as the class matching its type (1 HongBaoBean,
     * 2 HongBaoMessage1Bean, 3 HongBaoMessage2Bean, 4 HongBaoMessageADBean), which picks the
     * binder registered for that class. Anything the caller sets, such as showFinger, must be set
     * before this call to reach the row. A null bean is ignored and the same list is returned.
     */
    private List<Object> addToList(HongBaoBean hongBaoBean, List<Object> list) {
        if (hongBaoBean == null) {
            return list;
        }
        if (hongBaoBean.getType() == 1) {
            // Set on the source bean before serializing, so the copy carries it; any status a
            // caller gave a type-1 bean is overwritten.
            hongBaoBean.setHb_status(1);
        }
        Class clazz;
        switch (hongBaoBean.getType()) {
            case 1:
                clazz = HongBaoBean.class;
                break;
            case 2:
                clazz = HongBaoMessage1Bean.class;
                break;
            case 3:
                clazz = HongBaoMessage2Bean.class;
                break;
            case 4:
                clazz = HongBaoMessageADBean.class;
                break;
            default:
                // Unknown types are deserialized as Object.class.
                clazz = Object.class;
                break;
        }
        if (gson == null) {
            gson = new Gson();
        }
        // The added row is detached: later changes to hongBaoBean do not reach it.
        String serialMessage = gson.toJson(hongBaoBean);
        list.add(gson.fromJson(serialMessage, clazz));
        return list;
    }

    /**
     * Moves every listed type-1 envelope with hb_status 1 to status 3, removes its finger and
     * rebinds that row. It scans adapter.getItems(), not messages or any list still being built.
     */
    private void clearOtherFingers() {
        // 检查列表中是否有按钮状态为 1，若有，则将其标记为3
        for (Object item : adapter.getItems()) {
            HongBaoBean hb = item instanceof HongBaoBean ? (HongBaoBean) item : null;
            if (hb != null && hb.getType() == 1 && hb.getHb_status() == 1) {
                int index = adapter.getItems().indexOf(item);
                if (index != -1) {
                    HongBaoBean existingHb = (HongBaoBean) adapter.getItems().get(index);
                    existingHb.setHb_status(3);
                    existingHb.setShowFinger(false);
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    private void showEmptyView() {
        if (null != emptyView) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void onNetworkChanged() {
        // Gated by ThrottleUtils under the key "networkChange" with 800; when that returns false
        // the broadcast is ignored.
        if (!ThrottleUtils.isIntervalPassed("networkChange", 800)) {
            return;
        }
        scheduleAdRequest();
    }

    private void initViews() {
        bottomLayout = rootView.findViewById(R.id.ll_bottom);
        refreshButton = rootView.findViewById(R.id.tool_red_Refresh);
        recyclerView = rootView.findViewById(R.id.tool_red_recycler_view);
        emptyView = rootView.findViewById(R.id.empty_view);
        loadingBar = rootView.findViewById(R.id.loading_bar);
        pullRefreshLayout = rootView.findViewById(R.id.pull_refresh_layout);
        ImageView ivFinish = rootView.findViewById(R.id.iv_red_finish);
        titleView = rootView.findViewById(R.id.tv_title);
        FrameLayout flStatusBar = rootView.findViewById(R.id.fl_status_bar);
        StatusBarUtils.setHeight(flStatusBar, DisplayUtils.getStatusBarHeight(activity));
        // The close icon stays visible only when the host is RedEnvelopesActivity.
        if (!(activity instanceof RedEnvelopesActivity)) {
            ivFinish.setVisibility(View.GONE);
        }

        // 底部输入栏
        bottomLayout.setOnClickListener(this);

        refreshButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        pullRefreshLayout.setOnRefreshListener(this);
        ivFinish.setOnClickListener(this);

        adapter = new MultiTypeAdapter();
        adapter.register(HongBaoMessage1Bean.class, new HongBaoMessage1ViewBinder());
        adapter.register(HongBaoMessage2Bean.class, new HongBaoMessage2ViewBinder());
        adapter.register(HongBaoBean.class, new HongBaoViewBinder(clickListener));
        adapter.register(HongBaoMessageADBean.class, new HongBaoAdViewBinder());

        // 每插入 6 条非广告消息，记录插入位置并请求一条广告
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Only the first inserted position is checked, so a multi-row insert is judged by
                // its first row.
                if (adapter.getItems().get(positionStart) instanceof HongBaoMessageADBean) {
                    return;
                }
                itemsSinceAd += itemCount;
                if (itemsSinceAd >= 6) {
                    presenter.requestAd();
                    itemsSinceAd = 0;
                }
            }
        });

        XLinearLayoutManager layoutManager = new XLinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Without an animator the frequent notifyItemRangeChanged calls rebind rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    private void hideEmptyView() {
        if (null != emptyView) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Click body: throttled by ThrottleUtils.isAllowed, then the input bar opens ChatInputDialog
     * whose sent text goes to sendMessage, the empty view and refresh button both run a full
     * reload with type 100, and the close icon finishes the activity.
     */
    static final void handleClick(RedEnvelopesView redEnvelopesView, View v, JoinPoint joinPoint) {
        if (v == null || !ThrottleUtils.isAllowed()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ll_bottom) {
            ChatInputDialog dialog = new ChatInputDialog();
            dialog.setOnSendListener(message -> redEnvelopesView.sendMessage(message));
            // The cast requires the host Activity to be a FragmentActivity.
            dialog.show(((FragmentActivity) redEnvelopesView.activity).getSupportFragmentManager(), "chatInputDialog");
        } else if (id == R.id.empty_view) {
            redEnvelopesView.requestData(100);
        } else if (id == R.id.tool_red_Refresh) {
            redEnvelopesView.requestData(100);
        } else if (id == R.id.iv_red_finish) {
            redEnvelopesView.activity.finish();
        }
    }

    private void hideLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the static join-point description of onClick that onClick passes to Factory.makeJP.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("RedEnvelopesView.java", RedEnvelopesView.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.brivalio.v.show.plays.view.RedEnvelopesView",
                "android.view.View", "v", "", "void"), 178);
    }

    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        // Runs when the class loads; clickJoinPoint has no initializer, so the value set here is
        // kept.
        initJoinPoints();
    }

    @Override
    public void onClick(View v) {
        // Instead of handling the click directly, wraps this, v and the join point in a
        // ClickClosure for AspectExecutor; the array order matches handleClick's parameters.
        AspectExecutor aspectExecutor=AspectExecutor.instance();
        JoinPoint joinPoint=Factory.makeJP(clickJoinPoint,this,this,v);
        Object[] objects = { this, v, joinPoint };
        aspectExecutor.execute(new ClickClosure(objects).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void onRefresh() {
        // Type 101 prepends newer rows above the existing ones instead of replacing the list.
        requestData(101);
    }

    /**
     * Types handled in onDataLoaded: 100 replaces all rows, 101 prepends, 102 appends. Only 100
     * sets requestPending, which blocks scheduleAdRequest and drops random messages until
     * onDataLoaded or onLoadError clears it.
     */
    public void requestData(int type) {
        if (type == 100) {
            requestPending = true;
        }
        showLoading();
        hideEmptyView();
        if (presenter == null) {
            return;
        }
        presenter.loadData(type);
    }

    /**
     * Ad beans are appended directly, random beans are appended subject to the gates below, and
     * any other object is dropped.
     */
    public void onMessageReceived(@Nullable Object object) {
        if (object instanceof HongBaoMessageADBean) {
            // Ad rows are appended to the end of messages, and the insert is notified there.
            HongBaoBean adBean = (HongBaoMessageADBean) object;
            // 广告数据，直接添加到列表中
            addToList(adBean, messages);
            adapter.setItems(messages);
            int size = messages.size();
            // When the ad is the only row, no insert is notified and nothing scrolls.
            if (size > 1) {
                int lastPosition = size - 1;
                if (lastPosition < adapter.getItems().size()) {
                    adapter.notifyItemInserted(lastPosition);
                    // With size 8 this notifies an insert at 7 and rebinds 6 to 7.
                    adapter.notifyItemRangeChanged(lastPosition - 1, 2);
                }
                if (autoScroll) {
                    recyclerView.smoothScrollToPosition(size - 1);
                }
            }
            return;
        }
        if (!(object instanceof HongBaoRandomBean)) {
            return;
        }
        if (isActivityGone()) {
            return;
        }
        HongBaoBean hongBaoBean = (HongBaoBean) object;
        // 普通红包逻辑
        presenter.randomRequesting = false;
        // A pending full load will clear messages, so the random row is discarded.
        if (requestPending) return;

        if (hongBaoBean.getType() == 1) {
            // A new type-1 bean is dropped while an earlier envelope is still pending, and the
            // timer is re-armed for the next random request.
            if (presenter.hasPendingHongBao) {
                scheduleAdRequest();
                return;
            }
            clearOtherFingers();
            // Set before addToList because the listed row is a Gson copy of this bean.
            hongBaoBean.setShowFinger(true);
        }
        addToList(hongBaoBean, messages);
        adapter.setItems(messages);
        int size = messages.size();
        adapter.notifyItemInserted(size - 1);
        if (size > 1) {
            adapter.notifyItemRangeChanged(size - 2, 2);
        }
        if (autoScroll) {
            recyclerView.smoothScrollToPosition(size - 1);
        }
        // Re-arming here keeps random messages arriving while the page stays resumed.
        scheduleAdRequest();
    }

    public void onLoadError(int type, String errorMessage) {
        if (type == 100) {
            // Opens the full-load gate again so the ad timer can run; the empty view then shows
            // only if no rows are listed.
            requestPending = false;
        }
        showError(errorMessage);
    }

    public void onDestroy() {
        // Precondition: onCreateView registered networkReceiver; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        activity.unregisterReceiver(networkReceiver);
    }

    public void onResume() {
        resumed = true;
        // The first resume starts the initial full load; scheduleAdRequest then skips until that
        // load completes, and later resumes only re-arm the timer.
        if (firstLoad) {
            firstLoad = false;
            requestData(100);
        }
        scheduleAdRequest();
    }

    // 当红包领取成功的时候
    public void onHongBaoOpened(String hongBaoId) {
        // Marks the envelope with the matching hongbao_id as opened (status 2), hides its finger
        // and clears presenter.hasPendingHongBao so type-1 random beans are accepted again. It
        // stops at the first match; an unknown id changes nothing, the pending flag included.
        if (TextUtils.isEmpty(hongBaoId) || messages == null || adapter == null) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            Object item = messages.get(i);
            if (!(item instanceof HongBaoBean)) {
                continue;
            }
            HongBaoBean hb = (HongBaoBean) item;
            if (hongBaoId.equals(hb.getHongbao_id())) {
                presenter.hasPendingHongBao = false;
                hb.setHb_status(2);
                hb.setShowFinger(false);
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @SuppressLint({"InflateParams"})
    public void onCreateView(Bundle savedInstanceState) {
        if (activity == null) {
            return;
        }
        // Inflated with a null parent, so the view is handed out unattached through getRootView.
        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.red_envelopes_view, null);
        // initViews must run first: setupTouchListener uses recyclerView, and the receiver's
        // callback reaches rootView through scheduleAdRequest.
        initViews();
        registerNetworkReceiver();
        setupTouchListener();
    }

    public void showError(String errorMessage) {
        if (isActivityGone()) return;
        Logger.e(TAG, errorMessage);
        hideLoading();
        if (pullRefreshLayout != null) {
            pullRefreshLayout.setRefreshing(false);
        }
        if (null != adapter) {
            // With rows already listed the error is only logged and the existing rows stay
            // visible.
            if (adapter.getItems().isEmpty()) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
        }
    }

    public void onPause() {
        // Clearing resumed makes scheduleAdRequest and any queued requestAdTask do nothing; the
        // queued task itself is not removed.
        resumed = false;
    }

    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
    public void onDataLoaded(HongBaoBeanList beans, int type) {
        if (isActivityGone()) {
            return;
        }
        // A missing list loads as an empty one, so a full load still releases its lock.
        if (messages == null || adapter == null || recyclerView == null) {
            return;
        }

        // Shown on each successful load; the input bar stays hidden when AdSwitchConfig says so.
        if (refreshButton.getVisibility() != View.VISIBLE) {
            refreshButton.setVisibility(View.VISIBLE);
        }
        // 是否隐藏底部输入栏配置
        if (AdSwitchConfig.instance.isHide_red_qun_input()) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            if (bottomLayout.getVisibility() != View.VISIBLE) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
        hideLoading();
        hideEmptyView();
        if (pullRefreshLayout != null) {
            pullRefreshLayout.setRefreshing(false);
        }
        if (type == 100 || type == 101) {
            hongBaoList = beans;
            int peopleNum = beans.getPeople_num();
            // For a city X, 0 people gives "X同城红包群" and 25 gives "X同城红包群(25)"; a negative count is
            // treated like 0.
            if (peopleNum <= 0) {
                titleView.setText(beans.getCity() + "同城红包群");
            } else {
                titleView.setText(beans.getCity() + "同城红包群(" + peopleNum + ")");
            }

        }
        int positionStart = 0;
        if (type == 100) {
            // Full load: all rows are replaced, and addToList resets each type-1 bean to hb_status
            // 1.
            messages.clear();
            List<HongBaoBean> list = beans.getList();
            if (list != null) {
                for(int i=0;i<list.size();i++){
                    HongBaoBean bean = list.get(i);
                    addToList(bean, messages);
                }
            }
        } else if (type == 101) {
            List<Object> tempList = new ArrayList<>();
            List<HongBaoBean> list = beans.getList();
            if (list != null) {
                for(int i=0;i<list.size();i++){
                    // During a refresh, type-1 envelopes are skipped while one is still unopened.
                    // Otherwise each one gets the finger after the others, earlier ones of this
                    // refresh included, are cleared.
                    if (list.get(i).getType() == 1) {
                        if (!presenter.hasPendingHongBao) {
                            clearOtherFingers();
                            // Earlier type-1 rows of this refresh sit only in tempList, which
                            // clearOtherFingers cannot reach because it scans the adapter.
                            for (Object earlier : tempList) {
                                if (earlier instanceof HongBaoBean && ((HongBaoBean) earlier).getType() == 1) {
                                    ((HongBaoBean) earlier).setHb_status(3);
                                    ((HongBaoBean) earlier).setShowFinger(false);
                                }
                            }
                            list.get(i).setShowFinger(true);
                        } else {

                            continue;
                        }
                    }
                    addToList(list.get(i), tempList);
                }
                if (tempList.size() > 0) {
                    // Points at the last prepended row, e.g. 4 prepended rows give 3, just above
                    // the rows that were already shown.
                    positionStart = tempList.size() - 1;
                    messages.addAll(0, tempList);
                }
            }
        }else if(type==102){
            List<HongBaoBean> list = beans.getList();
            if (list != null) {
                for(int i=0;i<list.size();i++){
                    // Unlike 101, appended type-1 beans get the finger whether or not
                    // presenter.hasPendingHongBao is set.
                    if (list.get(i).getType() == 1) {
                        clearOtherFingers();
                        list.get(i).setShowFinger(true);
                    }
                    HongBaoBean bean = list.get(i);
                    addToList(bean, messages);
                }
            }
        }
        adapter.setItems(messages);
        // A full rebind is used because 100 and 101 shift existing positions, and it also keeps
        // the insert observer from counting loaded rows.
        adapter.notifyDataSetChanged();
        if (type == 101) {
            recyclerView.scrollToPosition(positionStart);
        } else {
            recyclerView.scrollToPosition(messages.size() - 1);
            if (type == 100) {
                // The full-load gate opens here or in onLoadError, and the ad timer starts at
                // once.
                requestPending = false;
                scheduleAdRequest();
            }
        }
        // 没有显示手指引导的红包时，定位可领取的红包
        // 判断messages中是否有 isShowFinger 为true的项
        if (type !=102 && messages.stream()
                .filter(item -> item instanceof HongBaoBean
                        && ((HongBaoBean) item).isShowFinger())
                .collect(Collectors.toList()).isEmpty()) {
            // Reached for 100 and 101 only when no row has its finger set; it points the finger at
            // the newest status-1 envelope and rebinds everything again.
            highlightFirstOpenable();
        }
        Logger.log(TAG, "position = " + positionStart);
    }

    /**
     * A null activity counts as gone; callbacks and delayed tasks use this to skip work once the
     * activity is finishing or destroyed.
     */
    public boolean isActivityGone() {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing() || activity.isDestroyed();
    }

    public View getRootView() {
        // Null until onCreateView runs.
        return rootView;
    }

}
