package com.tormeren.duobao.ui.main.fragment;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.test.core.app.ApplicationProvider;

import com.tormeren.duobao.model.main.MainHeadModel;
import com.tormeren.duobao.model.main.MainListDataModel;
import com.tormeren.duobao.ui.main.viewmodel.MainDataViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The activity tab's view model loads the banner head and the first page of activities from the server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTabDataTest {

    private static <T> T await(LiveData<T> data) throws InterruptedException {
        data.observeForever(value -> { });
        for (int i = 0; i < 200 && data.getValue() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    @Test
    public void headAndFirstPageComeFromTheServer() throws Exception {
        // Retrofit delivers callbacks on the main thread only where it sees an Android VM.
        System.setProperty("java.vm.name", "Dalvik");
        LocalServer.start();
        MainDataViewModel viewModel = new MainDataViewModel(ApplicationProvider.getApplicationContext());
        viewModel.requestHead();
        viewModel.loadList(null);
        MainHeadModel head = await(viewModel.getHeadData());
        MainListDataModel list = await(viewModel.getListData());
        assertNotNull(head);
        assertFalse(head.getBanner().isEmpty());
        assertNotNull(list);
        assertFalse(list.getList().isEmpty());
    }
}
