package com.mivorio.dev295341.app289377;

/**
 * Stand-in for the ad service's request passed to AdBase.show; it carries nothing.
 */
public class AdRequest
{
}
