/*
 * Orders any two objects by comparing their toString values lexicographically; a null argument
 * throws NullPointerException.
 */
package com.dalteria.search;

import java.util.Comparator;

class SuggestComparator
implements Comparator<Object>
{
 
  final AutoSuggest suggest;
 
   SuggestComparator(AutoSuggest autosuggest)
  {
    super();
    suggest = autosuggest;
  }
  @Override
  public int compare(Object obj, Object obj1)
  {
	  return obj.toString().compareTo(obj1.toString());
  }
}
