package com.ads.core;

import android.view.View;

final class MraidView$1
  implements View.OnClickListener
{
  final MraidView mraidView;
  
  MraidView$1(MraidView mraidView)
  {
    this.mraidView = mraidView;
  }
  
  public final void onClick(View v) {
    this.mraidView.handleClick();
  }
}
