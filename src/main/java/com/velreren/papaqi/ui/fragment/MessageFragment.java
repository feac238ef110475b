/*
 * Shows the logged-in user's message list, built from every stored session whose id is not in
 * ImManager.reservedIdList, and pages older messages in on pull-up. loadMessages rebuilds
 * sessions, sessionIds and cursor, reloads page 0 into messages, gives the adapter that list plus
 * three sessions found by fixed ids, then clears unread state and posts "ppq_on_message_read". It
 * runs on resume while visible, when the fragment becomes visible, and on three bus events.
 * onLoadMore then reads later pages with the same sessionIds and cursor. The DAOs and lists are
 * created in onCreateView, and loadMessages skips its work while either DAO is still null.
 */
package com.velreren.papaqi.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.x_imsdk.core.entity.common.CommonMessageEntity;
import com.iqiyi.x_imsdk.core.entity.common.CommonSessionEntity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.im.ImManager;
import com.velreren.papaqi.im.MessageDao;
import com.velreren.papaqi.im.SessionDao;
import com.velreren.papaqi.im.ui.MessageAdapter;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.view.CommonPtrRecyclerView;
import com.velreren.papaqi.utils.CollectionUtils;
import com.velreren.papaqi.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactListener;
import org.teldetix.datareact.LifecycleFragment;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;

public class MessageFragment extends LifecycleFragment {
    private static final String TAG = MessageFragment.class.getSimpleName();

    private CommonPtrRecyclerView recyclerView;
    private MessageAdapter adapter;

    private SessionDao sessionManager;
    private MessageDao messageRepository;

    /**
     * Filled together in loadMessages: sessions holds the non-reserved session entities and
     * sessionIds their ids in the same order; both are cleared and refilled on every reload.
     */
    private List<CommonSessionEntity> sessions;
    private List<Long> sessionIds;

    /**
     * One instance for the fragment's life, handed to the adapter on every update; a full reload
     * clears it, and load-more appends to it.
     */
    private ArrayList<CommonMessageEntity> messages = new ArrayList<>();
    /**
     * Page index for messageRepository.loadMessages: 0 on a full reload, pre-incremented before
     * each load-more, so the first pull-up after a reload asks for page 1.
     */
    private int page = 0;
    /**
     * Taken from getLatestStoreId at the last full reload and passed unchanged with every page, so
     * all pages of one listing use the same cursor.
     */
    private long cursor = 0;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also fires for fragments that are not the shown tab, so reporting and reloading
        // happen only while the user-visible hint is true.
        if (getUserVisibleHint()) {
            PingbackV5Sender.obtain().setBusiness("act").setType("22").setRpage("message").report();
            loadMessages();
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before the fragment is attached; without an activity
        // the status bar call is skipped, and before onCreateView loadMessages does nothing
        // because the DAOs are null.
        if (isVisibleToUser && getActivity() != null) {
            StatusBarUtils.applyStatusBar(getActivity());
            PingbackV5Sender.obtain().setBusiness("act").setType("22").setRpage("message").report();
            loadMessages();
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);

        subscribeEvents();

        sessionManager = new SessionDao();
        messageRepository = new MessageDao();
        sessions = new ArrayList<>();
        sessionIds = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.rv_message_list);
        recyclerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        adapter = new MessageAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        recyclerView.setPullLoadEnable(true);
        // Only pull-up loading is used; onRefresh below is empty.
        recyclerView.setPullRefreshEnable(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        PtrAbstractLayout.OnRefreshListener listener = new PtrAbstractLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                List<CommonMessageEntity> moreMessages = messageRepository.loadMessages(sessionIds, ++page, cursor);
                if (CollectionUtils.isEmpty(moreMessages)) {
                    recyclerView.setRefreshing(false);
                } else {
                    // A batch under 20 is taken as the last page and sets refreshing false; 20 or
                    // more sets it true. For example 20 items gives true, 7 gives false.
                    if (moreMessages.size() < 20) {
                        recyclerView.setRefreshing(false);
                    } else {
                        recyclerView.setRefreshing(true);
                    }

                    messages.addAll(moreMessages);
                }

                // Runs even when nothing new arrived, so the list is redrawn after every pull-up.
                adapter.setMessages(messages);
                adapter.notifyDataSetChanged();
            }
        };
        recyclerView.setOnRefreshListener(listener);

        return rootView;
    }

    private void subscribeEvents() {
        DataEventBus.register(new String[]{"ppq_on_message_server_connected",
                "ppq_on_message_received",
                "ppq_on_user_update"}, this, new DataReactListener<DataReactEvent>() {
            @Override
            public void onChanged(@Nullable DataReactEvent event) {
                if (event != null) {
                    switch (event.getType()) {
                        case "ppq_on_message_server_connected":
                        case "ppq_on_message_received":
                            // While hidden, message events are ignored; the list is rebuilt when
                            // the fragment becomes visible or resumes.
                            if (getUserVisibleHint()) {
                                // Both event types are read as carrying a list of messages; a null
                                // or empty list skips the reload.
                                List<CommonMessageEntity> messages = (List<CommonMessageEntity>) event.getData();
                                if (!CollectionUtils.isEmpty(messages)) {
                                    loadMessages();

                                    // Scrolls to the top once if any incoming message belongs to a
                                    // non-reserved session; break stops after the first match, and
                                    // post defers the scroll until after loadMessages has reset
                                    // the adapter.
                                    for (CommonMessageEntity entity : messages) {
                                        if (!ImManager.reservedIdList.contains(entity.getSessionId())) {
                                            recyclerView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    recyclerView.scrollToPosition(0);
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                            }

                            break;
                        // Unlike message events, a user update reloads whether or not the fragment
                        // is visible.
                        case "ppq_on_user_update":
                            loadMessages();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    private void loadMessages() {
        // Requires login, a non-empty uid and the DAOs from onCreateView; otherwise nothing is
        // cleared or redrawn.
        if (LoginManager.isLoggedIn() && !TextUtils.isEmpty(LoginManager.getUid()) && sessionManager != null
                && messageRepository != null) {
            List<CommonSessionEntity> allSessions = sessionManager.loadSessions();

            sessions.clear();
            sessionIds.clear();
            for (CommonSessionEntity entity : allSessions) {
                if (!ImManager.reservedIdList.contains(entity.getSessionId())) {
                    sessions.add(entity);

                    sessionIds.add(entity.getSessionId());
                }
            }
            // The cursor is computed over the filtered ids only, so reserved sessions do not
            // affect it.
            cursor = messageRepository.getLatestStoreId(sessionIds);

            // Full reset: older pages are dropped and page returns to 0.
            messages.clear();
            page = 0;
            List<CommonMessageEntity> moreMessages = messageRepository.loadMessages(sessionIds, page, cursor);
            if (CollectionUtils.isEmpty(moreMessages)) {
                recyclerView.setRefreshing(false);
            } else {
                // No branch sets refreshing true here, unlike onLoadMore, so a full first page
                // leaves the refreshing state as it was.
                if (moreMessages.size() < 20) {
                    recyclerView.setRefreshing(false);
                }

                messages.addAll(moreMessages);
            }

            adapter.setMessages(messages);
            // These three sessions are looked up by fixed ids and passed to the adapter separately
            // from the message list, whatever findSession returns for them.
            adapter.setLikeSession(sessionManager.findSession(990020334L, 0));
            adapter.setFansSession(sessionManager.findSession(990020333L, 0));
            adapter.setCommentSession(sessionManager.findSession(990020335L, 0));
            adapter.notifyDataSetChanged();

            // Read clearing and the broadcast happen only when at least one non-reserved session
            // exists.
            if (!CollectionUtils.isEmpty(sessions)) {
                //如果存在，做已读清楚处理
                sessionManager.clearUnreadCount(sessionIds, 0);
                messageRepository.markSessionsRead(sessionIds);

                DataEventBus.post(new DataReactEvent<>("ppq_on_message_read"));
            }
        }
    }
}
