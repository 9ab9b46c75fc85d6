/*
 * Empty class with no fields or methods.
 */
package com.alnora.gobrowser.webpage;

public class RecordManager
{
}
