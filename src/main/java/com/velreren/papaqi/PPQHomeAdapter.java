/*
 * Pager adapter that serves fragments straight from a list supplied by the caller, one page per
 * entry.
 */
package com.velreren.papaqi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PPQHomeAdapter extends FragmentPagerAdapter {
  /**
   * Starts empty, so getCount returns 0 before setFragments is called.
   */
  private List<Fragment> fragments = new ArrayList<>();

  public PPQHomeAdapter(FragmentManager fm) {
    super(fm);
  }

  /**
   * Keeps the caller's list itself, not a copy, so later changes to that list change the pages.
   */
  public void setFragments(List<Fragment> fragments) {
    this.fragments = fragments;
  }

  @Override
  public Fragment getItem(int position) {
    // Position must be inside the list; otherwise List.get throws.
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }
}
