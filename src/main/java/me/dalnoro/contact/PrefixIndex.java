/*
 * Maps lowercased names to sets of Participants in a TreeMap, so all keys sharing a prefix form
 * one sorted run. addEntry adds a participant under a name, creating its set on first use;
 * findByPrefix gathers participants from the matching run.
 */
package me.dalnoro.contact;

import java.util.HashSet;
import org.apache.commons.lang3.StringUtils;

public final class PrefixIndex
  {
    private ContactIndex owner;

    private java.util.TreeMap entries; /* * String -> HashSet<Participant> */
  
    public PrefixIndex(ContactIndex ownerIn)
      {
        owner = ownerIn;
        entries = new java.util.TreeMap();
      } // PrefixIndex

    public final void addEntry(String name, Participant p)
      {
        assert (p != null);
        final String nameNormalized = StringUtils.lowerCase(name);
        if (entries.containsKey(nameNormalized))
          {
            HashSet list = (HashSet)entries.get(nameNormalized);
            list.add(p);
          }
        else
          {
            HashSet c = new HashSet();
            c.add(p);
            entries.put(nameNormalized, c);
          } // if
      } // addEntry

  /* * stops collecting once more than 40 matches have been found */
    public final HashSet findByPrefix(String prefix)
      {
        final HashSet result = new HashSet();
        final String prefixNormalized = StringUtils.lowerCase(prefix);
        // tailMap starts at the first key not less than the prefix, and the loop ends at the first
        // key not starting with it. Example: for "jo", keys "jo", "joan", "john" match and "jp"
        // stops the scan.
        final java.util.SortedMap ts = entries.tailMap(prefixNormalized);
        for (java.util.Iterator k = ts.keySet().iterator(); k.hasNext();)
          {
            final String s = (String)k.next();
            if (s.startsWith(prefixNormalized))
              {
                HashSet cs = ((HashSet)ts.get(s));
                result.addAll(cs);
                // Checked after a whole set is added, so the result can hold well over 40.
                if (result.size() > 40)
                  {
                    break;
                  } // if
              }
            else
              {
                break;
              } // if
          } // for
        return result;
      } // findByPrefix
  } // PrefixIndex
