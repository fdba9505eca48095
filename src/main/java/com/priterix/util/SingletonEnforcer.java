package com.priterix.util;

/**
 * 單例輔助
 */
class SingletonEnforcer {}
