/*
 * Stand-in for droid-fu's BetterAsyncTask (droid-fu is not served by any registry): the game only
 * declares a field of this type, so it is the bare type.
 */
package com.github.droidfu.concurrent;

public abstract class BetterAsyncTask<ParameterT, ProgressT, ReturnT> {
}
