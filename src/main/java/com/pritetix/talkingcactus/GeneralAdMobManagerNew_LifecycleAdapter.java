/*
 * Lets the lifecycle library call GeneralAdMobManagerNew.onStart for ON_START events. Dispatches
 * flagged onAny do nothing. When a logger is given, onStart runs only if the logger approves that
 * call.
 */
package com.pritetix.talkingcactus;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class GeneralAdMobManagerNew_LifecycleAdapter
  implements GeneratedAdapter
{
  final GeneralAdMobManagerNew owner;

  GeneralAdMobManagerNew_LifecycleAdapter(GeneralAdMobManagerNew owner)
  {
    this.owner = owner;
  }

  @Override
  public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger)
  {
    boolean hasLogger = logger != null;
    if (onAny)
    {
      return;
    }
    if(event == Lifecycle.Event.ON_START)
    {
      if (!hasLogger || logger.approveCall("onStart", 1))
      {
        owner.onStart();
      }
    }
  }
}
