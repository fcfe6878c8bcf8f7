/*
 * Pairs a ResolveInfo with its owning IntentTargetModel and a mutable float weight. Ordering,
 * equality and hash all use weight alone. Sorting therefore puts heavier entries first, and two
 * entries with equal weights are equal whatever their resolveInfo.
 */
package com.mivorio.dev295341.app289377;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo
  implements Comparable
{
  final IntentTargetModel owner;
  public final ResolveInfo resolveInfo;
  /**
   * Changing this while the object sits in a sorted or hashed collection breaks its ordering or
   * lookup.
   */
  public float weight;

  public WeightedResolveInfo(IntentTargetModel model, ResolveInfo info)
  {
    this.owner = model;
    this.resolveInfo = info;
  }

  // Orders by descending weight
  @Override
  public final int compareTo(Object o)
  {
    // For non-negative floats, the raw bits grow with the value, so heavier entries sort first;
    // for example, 2.0f sorts before 1.0f.
    return Float.floatToIntBits(((WeightedResolveInfo)o).weight) - Float.floatToIntBits(this.weight);
  }

  @Override
  public final boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    return Float.floatToIntBits(this.weight) == Float.floatToIntBits(((WeightedResolveInfo)obj).weight);
  }

  @Override
  public final int hashCode()
  {
    return 31 + Float.floatToIntBits(this.weight);
  }

  @Override
  public final String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    sb.append("resolveInfo:").append(this.resolveInfo.toString());
    // BigDecimal prints the exact binary value; for example, 0.1f shows as
    // 0.100000001490116119384765625.
    sb.append("; weight:").append(new BigDecimal(this.weight));
    sb.append("]");
    return sb.toString();
  }
}
