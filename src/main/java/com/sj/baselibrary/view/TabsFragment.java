/*
 * A full-screen dialog fragment that swaps one of six settings pages into a shared container as
 * the user taps a tab. Each page is created and added on first selection and is then only hidden
 * or shown. selectTab hides every page, clears all tab backgrounds, then shows and marks the
 * chosen one in a single transaction. onViewCreated binds the tabs, reclaims pages that the child
 * fragment manager already holds, and opens the first tab. PackageChecks then decides which of the
 * third, fourth and fifth tabs are visible.
 */
package com.sj.baselibrary.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StyleIds;
import app.flight.FlightMapActivity;
import app.flight.settings.AircraftSettingsFragment;
import app.flight.settings.FlightActionsFragment;
import app.flight.settings.FlightLimitFragment;
import app.flight.settings.FlightStatsFragment;
import app.flight.settings.ReturnFragment;
import app.flight.settings.ZoneSettingFragment;
import app.drone.alerts.PackageChecks;

import com.valdelix.baselibrary.widgets.CustomButton;

/**
 * A dialog with tabs that switch between settings pages.
 */
public class TabsFragment extends DialogFragment implements View.OnClickListener {
  /**
   * The tab views are bound in onViewCreated, so they are null until the view exists. Calling
   * selectTab or onResume before that would fail.
   */
  TextView tabFirst;
  TextView tabSecond;
  TextView tabThird;
  TextView tabFourth;
  TextView tabFifth;
  CustomButton tabSpecial;

  /**
   * Pages are added with this manager, the child fragment manager, so they live inside the
   * dialog's view hierarchy and are restored with it.
   */
  private FragmentManager childFragmentManager;
  private FragmentTransaction transaction;
  /**
   * Each page stays null until its tab is first chosen or it is reclaimed in onViewCreated. A
   * non-null page is assumed to be already added to the container.
   */
  private FlightLimitFragment limitPage;
  private FlightStatsFragment statsPage;
  private ReturnFragment returnPage;
  private AircraftSettingsFragment aircraftPage;
  private FlightActionsFragment actionsPage;
  private ZoneSettingFragment zonePage;
  private DismissListener listener;

  /**
   * Hide all the fragments and clear the tab backgrounds.
   *
   * @param transaction The transaction on the fragments.
   */
  private void hidePages(FragmentTransaction transaction){
    // Only pages that exist can be hidden; a null check prevents passing a never-created page to
    // the transaction.
    if (limitPage != null){
      transaction.hide(limitPage);
    }

    if(statsPage != null){
      transaction.hide(statsPage);
    }

    if(returnPage != null){
      transaction.hide(returnPage);
    }

    if(aircraftPage != null){
      transaction.hide(aircraftPage);
    }

    if(actionsPage != null){
      transaction.hide(actionsPage);
    }

    if(zonePage != null){
      transaction.hide(zonePage);
    }

    // Resource 0 removes each tab's background, so the caller can mark just the selected tab
    // afterwards.
    tabFirst.setBackgroundResource(0);
    tabSecond.setBackgroundResource(0);
    tabThird.setBackgroundResource(0);
    tabSpecial.setBackgroundResource(0);
    tabFourth.setBackgroundResource(0);
    tabFifth.setBackgroundResource(0);
  }

  /**
   * Select a tab of the settings fragment.
   *
   * @param tabId The ID of selected tab.
   */
  private void selectTab(int tabId){
    // Every selection uses a new transaction. The previous one was already committed and cannot be
    // reused.
    transaction = childFragmentManager.beginTransaction();

    // Hiding everything first means the chosen branch only has to show its own page. This keeps
    // exactly one page visible.
    hidePages(transaction);

    // tabSpecial shows aircraftPage, tabFourth actionsPage and tabFifth zonePage. An id that
    // matches no branch leaves every page hidden and no tab marked.
    if(tabId == ResourceIds.tabFirst){
      tabFirst.setBackgroundResource(DrawableIds.selectedTabBackground);
      if(limitPage == null){
        // This page comes from FlightLimitFragment.getInstance(); the other pages are constructed
        // directly.
        limitPage = FlightLimitFragment.getInstance();
        transaction.add(ResourceIds.resContainer, limitPage);
      }
      transaction.show(limitPage);
    }else if(tabId == ResourceIds.tabSecond){
      tabSecond.setBackgroundResource(DrawableIds.selectedTabBackground);
      if(statsPage == null){
        statsPage = new FlightStatsFragment();
        transaction.add(ResourceIds.resContainer, statsPage);
      }
      transaction.show(statsPage);
    }else if(tabId ==  ResourceIds.tabThird){
      tabThird.setBackgroundResource(DrawableIds.selectedTabBackground);
      if(returnPage == null){
        returnPage = new ReturnFragment();
        transaction.add(ResourceIds.resContainer, returnPage);
      }
      transaction.show(returnPage);
    }else if(tabId ==  ResourceIds.tabSpecial){
      tabSpecial.setBackgroundResource(DrawableIds.selectedTabBackground);
      if(aircraftPage == null){
        aircraftPage = new AircraftSettingsFragment();
        transaction.add(ResourceIds.resContainer, aircraftPage);
      }
      transaction.show(aircraftPage);
    }else if(tabId ==  ResourceIds.tabFourth){
      tabFourth.setBackgroundResource(DrawableIds.selectedTabBackground);
      if(actionsPage == null){
        actionsPage = new FlightActionsFragment();
        transaction.add(ResourceIds.resContainer, actionsPage);
      }
      transaction.show(actionsPage);
    }else if(tabId ==  ResourceIds.tabFifth){
      tabFifth.setBackgroundResource(DrawableIds.selectedTabBackground);
      if(zonePage == null){
        zonePage = new ZoneSettingFragment();
        transaction.add(ResourceIds.resContainer, zonePage);
      }
      transaction.show(zonePage);
    }

    // The add, the hide and the show are applied together, so the user never sees two pages at
    // once.
    transaction.commit();
  }

  /**
   * Set the dismiss listener for the tab popup.
   * @param dismissListener The dismiss listener to respond to a tab popup close.
   */
  public void setDismissListener(DismissListener dismissListener){
    this.listener = dismissListener;
  }

  @Override
  public void onClick(View v) {
    // The close control and the six tabs share this handler. Any other id is treated as a tab
    // selection.
    if(v.getId() == ResourceIds.resClose){
      dismiss();
    }else
      selectTab(v.getId());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Called in onCreate, before the dialog is built, so the style applies to the dialog window.
    setStyle(STYLE_NORMAL, StyleIds.tabsDialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutRes.layoutTabs, container, false);
    return view;
  }

  @Override
  public void onDestroyView() {
    // This runs whenever the view is torn down, including a recreation, not only when the user
    // closes the dialog.
    super.onDestroyView();
    if(listener != null)
      listener.onDismiss();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Re-read on every resume, so a change to isFlying shows only after the dialog resumes.
    tabFourth.setEnabled(!FlightMapActivity.isFlying);

    // Stretching the window to fill the screen each time the dialog resumes keeps it full-size
    // even if the window was resized while paused.
    Window window = getDialog().getWindow();
    WindowManager.LayoutParams wlp = window.getAttributes();
    wlp.gravity = Gravity.BOTTOM;
    wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
    window.setAttributes(wlp);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    tabFirst = view.findViewById(ResourceIds.tabFirst);
    tabSecond = view.findViewById(ResourceIds.tabSecond);
    tabThird = view.findViewById(ResourceIds.tabThird);
    tabSpecial = view.findViewById(ResourceIds.tabSpecial);
    tabFourth = view.findViewById(ResourceIds.tabFourth);
    tabFifth = view.findViewById(ResourceIds.tabFifth);
    view.findViewById(ResourceIds.resClose).setOnClickListener(this);

    tabFirst.setOnClickListener(this);
    tabSecond.setOnClickListener(this);
    tabThird.setOnClickListener(this);
    tabSpecial.setOnClickListener(this);
    tabFourth.setOnClickListener(this);
    tabFifth.setOnClickListener(this);

    // The manager must be set before the loop below and before selectTab, both of which use it.
    childFragmentManager = getChildFragmentManager();
    // A recreated dialog gets its pages back from the child fragment manager; they are kept
    // again so that selectTab shows and hides them instead of adding new ones.
    for (Fragment page : childFragmentManager.getFragments()) {
      if (page instanceof FlightLimitFragment) {
        limitPage = (FlightLimitFragment) page;
      } else if (page instanceof FlightStatsFragment) {
        statsPage = (FlightStatsFragment) page;
      } else if (page instanceof ReturnFragment) {
        returnPage = (ReturnFragment) page;
      } else if (page instanceof AircraftSettingsFragment) {
        aircraftPage = (AircraftSettingsFragment) page;
      } else if (page instanceof FlightActionsFragment) {
        actionsPage = (FlightActionsFragment) page;
      } else if (page instanceof ZoneSettingFragment) {
        zonePage = (ZoneSettingFragment) page;
      }
    }

    // This comes after the pages are reclaimed, so a restored page is hidden or shown rather than
    // added a second time.
    selectTab(ResourceIds.tabFirst);

    // The checks run in order and the first true one wins. The third and fourth tabs are never
    // both visible.
    if(PackageChecks.hasThirdTab()){
      tabThird.setVisibility(View.VISIBLE);
      tabFourth.setVisibility(View.GONE);
    }else if(PackageChecks.hasNoExtraTabs()) {
      tabThird.setVisibility(View.GONE);
      tabFourth.setVisibility(View.GONE);
    }else if(PackageChecks.hasFifthTab()) {
      tabThird.setVisibility(View.GONE);
      tabFourth.setVisibility(View.VISIBLE);
      tabFifth.setVisibility(View.VISIBLE);
      // Returning here skips the line below, which hides the fifth tab. This is the only branch
      // that leaves the fifth tab visible.
      return;
    }else {
      tabThird.setVisibility(View.GONE);
      tabFourth.setVisibility(View.VISIBLE);
    }

    tabFifth.setVisibility(View.GONE);
  }

  /**
   * Interface definition for a callback to respond to a tab
   * popup close.
   */
  public interface DismissListener{
    /**
     * The callback function to be invoked when the tab popup is dismissed.
     */
    void onDismiss();
  }
}
