/*
 * Declares an empty package-private class with no members.
 */
package com.dalmera.pet.s1.data;

class SingletonEnforcer {}
