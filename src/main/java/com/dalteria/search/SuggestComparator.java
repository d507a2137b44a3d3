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
	  return obj1.toString().contains(obj.toString())?0:1;
  }
}
