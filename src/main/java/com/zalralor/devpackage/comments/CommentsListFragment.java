/*
 * Lists an item's comments and posts new ones at the backend path /items/<guid>/comments, with the
 * guid taken from the arguments that newInstance sets. Each network call runs on a fresh thread,
 * because Android forbids network I/O on the main thread. Every result is posted through the
 * main-looper handler, so the adapter and the input are only touched on the UI thread. After a
 * load, the comment count goes to the hosting detail screen; after a post, the host is told if it
 * implements OnUserActionCommentPost.
 */
package com.zalralor.devpackage.comments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zalralor.app_1396.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnUserActionCommentPost;

import org.json.JSONArray;

/**
 * The comments of one item, from the backend, with an input to post one more.
 */
public class CommentsListFragment extends Fragment {

    public static final String TAG = CommentsListFragment.class.getName();

    /**
     * Set in onCreateView, and both the load and the post use it, so neither may run before the
     * view is created.
     */
    private String commentsUrl;
    private ArrayAdapter<String> adapter;
    private EditText input;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Build the fragment through this method rather than the constructor, because onCreateView
     * reads the guid from the arguments bundle, and arguments survive the system re-creating the
     * fragment.
     */
    public static CommentsListFragment newInstance(String guid) {
        CommentsListFragment fragment = new CommentsListFragment();
        Bundle args = new Bundle();
        args.putString("guid", guid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        commentsUrl = Strings.build("/items/", getArguments().getString("guid"), "/comments");
        View view = inflater.inflate(R.layout.fragment_comments, container, false);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.comments_list)).setAdapter(adapter);
        input = (EditText) view.findViewById(R.id.comment_input);
        view.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
        getComments(false, true);
        return view;
    }

    /**
     * Loads the comments and tells the hosting screen their count. reload drops the shown ones at
     * once; showLoading shows the loading line until the comments arrive.
     */
    public void getComments(boolean reload, boolean showLoading) {
        // Without reload, the current rows stay visible while the fetch runs and are replaced only
        // when it succeeds.
        if (reload) {
            adapter.clear();
        }
        final String loading = getString(R.string.loading);
        if (showLoading) {
            adapter.add(loading);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The response must be a JSON array; a body that is not an array, or a failed
                    // request, lands in the catch below.
                    final JSONArray comments = new JSONArray(HttpClient.get().getString(commentsUrl));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first also drops the loading line before the fresh comments
                            // are added; each row shows the object's text field.
                            adapter.clear();
                            for (int i = 0; i < comments.length(); i++) {
                                adapter.add(comments.optJSONObject(i).optString("text"));
                            }
                            updateCommentsCount(comments.length());
                        }
                    });
                } catch (Exception e) {
                    L.e(TAG, commentsUrl, e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure only the loading line is removed, so with reload false
                            // the rows shown before stay on screen.
                            adapter.remove(loading);
                        }
                    });
                }
            }
        }).start();
    }

    private void updateCommentsCount(int count) {
        // Only the two detail base screens take the count. Any other host, or a null activity once
        // the fragment is detached, matches neither branch, and the count is dropped.
        if (getActivity() instanceof BaseDetailActivity) {
            ((BaseDetailActivity) getActivity()).updateCommentsCount(count);
        } else if (getActivity() instanceof BaseDetailMvpActivity) {
            ((BaseDetailMvpActivity) getActivity()).updateCommentsCount(count);
        }
    }

    /**
     * Posts the input's text, if any; once posted, the input is cleared and the hosting screen
     * told.
     */
    private void postComment() {
        // The text is trimmed, so input of only whitespace is never posted and the posted text has
        // no outer blanks.
        final String text = input.getText().toString().trim();
        if (Utils.isEmpty(text)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient.get().send("POST", commentsUrl, text);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            input.setText("");
                            if (getActivity() instanceof OnUserActionCommentPost) {
                                ((OnUserActionCommentPost) getActivity()).onCommentPostedSuccessfully(text);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed post is only logged; the input keeps its text, so it can be sent
                    // again.
                    L.e(TAG, commentsUrl, e);
                }
            }
        }).start();
    }

    /**
     * Needs the view to be created, since input is set in onCreateView; SHOW_IMPLICIT asks for the
     * soft keyboard without forcing it.
     */
    public void showKeyboard() {
        input.requestFocus();
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}
