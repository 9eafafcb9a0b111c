package com.g1.dcg.server.dataflow.stages.splitter;

import com.g1.dcg.stage.DataMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The purpose of this is to protect the source record from mutation. Normally
 * when trying to iterate over nested input records, which can be recursive,
 * mutations are made to the source record so that lower levels can be accessed.
 * This can also lead to problems when the number of records being read from a
 * lower level does not match the number of records at an upper level.
 *
 * Imagine iterating through a book including the pages in all of the paragraphs
 * in that page:
 *
 *     Book : Paragraph[] -> Page[]
 *
 * Imagine the fourth paragraph is missing pages: In order to iterate through
 * all of the pages which belong to the book, something must carry through
 * the value of the first three paragraphs.
 *
 * A naive implementation for this would remove the Paragraph argument against
 * the book record and replace it with Page, but this would lead to a loss of
 * data as pages from previous iterations would not be carried forward. Going
 * through the book at a higher level would either cause an Exception to be
 * thrown for type mismatch or invalid array access.
 *
 * In order to preserve the data, the data has to be nested or something between
 * the iteration paths has to be removed in some way.
 *
 * The purpose of this class is to allow that nesting of data without mutating
 * the source data into forms which would fail on other subsequent records.
 */
class NestedIterator implements Iterable {
    /**
     * The value one iteration level up from childPath. This will be used to
     * iterate through that entity.
     */
    private Iterator parent;

    /**
     * The child created from iterating through the parent entity.
     */
    private Iterator<NestedValue> child = null;

    /**
     * The path from where this iteration starts from from the source record.
     */
    private Splitter.Path thisPath;

    /**
     * The path from where to start the next iteration from.
     */
    private Splitter.Path childPath;

    /**
     * The nested object to which this iteration will add its values in relation
     * to this paths current point in the iteration. When iteration is at the
     * end of the set, this value will be removed from the nestedValue.
     */
    private final NestedValue nestedValue;

    /**
     * True when null values should be returned, false when nulls should be
     * ignored.
     */
    private final boolean returnNullChildren;

    /**
     * This is used to initialize the NestedIterator with the Iterable that
     * this instance will iterate through.
     * @param parent This is the collection from which this iteration will be
     * performed symbolized by thisPath.
     * @param thisPath This is the path from which pages will be found, the
     * last entity before childPath.
     * @param childPath This is the path from which to start to try to find
     * more values (below thisPath).
     * @param nestedValue The NestedValue to which page iterations will be
     * added, removed, or incremented.
     */
    private NestedIterator(Iterable parent, Splitter.Path thisPath, Splitter.Path childPath, NestedValue nestedValue, boolean returnNullChildren) {
        // The parent iterator is taken before thisPath is checked. thisPath must be non-null.
        // childPath may be null, in which case each parent element is stored whole under thisPath.
        this.parent = parent.iterator();
        if (thisPath == null) {
            throw new NullPointerException("ThisPath can not be null.");
        }
        this.thisPath = thisPath;
        this.childPath = childPath;
        this.nestedValue = nestedValue;
        this.returnNullChildren = returnNullChildren;
    }

    /**
     * This will return an Iterable over a DataMap with the given Path when
     * the path can be found. This will return a single value when a path
     * can not be found.
     * @param path The path to search for.
     * @param inputRow The DataMap to search through.
     * @param returnNullChildren True when null children should be iterated
     * through. False when null children should be ignored.
     * @return Returns an Iterable over one or more records. This will return a single value when a path can not be found.
     */
    static Iterable<NestedValue> getNestedIterator(Splitter.Path path, DataMap inputRow, boolean returnNullChildren) {
        // Every value yielded by the result is this same NestedValue instance, updated in place
        // between steps, so a caller must finish with one value before asking for the next. The
        // walk starts by storing the input row under ROOT.
        return getNestedIterator(
            new NestedValue()
            , Splitter.Path.ROOT
            , path
            , inputRow
            , returnNullChildren
        );
    }

    /**
     * This method is recursive and finds the set of nested values at the given
     * path. This will then return this set. If the path resolves to a single
     * object, an Iterable returning the NestedValue once will be returned; when
     * that object is null and null children are ignored, it returns nothing.
     * @param nestedValue The object to keep track of everything so far.
     * @param currentPath The NestedIterators current page from which to start.
     * @param iterationPath The path to pages.
     * @param element This is a DataMap object, possibly lower than the root
     * object if this method is called recursively.
     * @param returnNullChildren True when null children should be iterated
     * through. False when null children should be ignored.
     * @return Returns an Iterable containing one or more instances of the given
     * NestedValue for every potential set of root values which have the
     * iterationPath attached.
     */
    private static Iterable<NestedValue> getNestedIterator(
        NestedValue nestedValue
        , Splitter.Path currentPath
        , Splitter.Path iterationPath
        , Object element
        , boolean returnNullChildren
    ) {
        // The path given is not null and the value at current path value is
        // a DataMap.
        if (iterationPath != null && element instanceof DataMap) {
            // Extend the base record to incorporate this new record.
            nestedValue.values.put(currentPath, element);
            // Move down along the path.
            Splitter.Path nextPath = Splitter.Path.createPath(currentPath, iterationPath.name);
            // Example: for iterationPath /a/b at ROOT, the row is stored under ROOT and the walk
            // continues with row.get("a") under /a, leaving /b to resolve.
            Splitter.Path nextIterationPath = iterationPath.child;
            Object nextElement = ((DataMap) element).get(iterationPath.name);
            return getNestedIterator(
                nestedValue
                , nextPath
                , nextIterationPath
                , nextElement
                , returnNullChildren
            );
        } else if (element instanceof List) { // The set was found.

            List list = (List) element;
            // An empty list yields the NestedValue once when null children are returned, so the
            // input still produces one record. Otherwise the NestedIterator below has no elements
            // and yields nothing. The empty list itself is not stored under currentPath.
            if (returnNullChildren && list.isEmpty()) {
                return new Iterable<NestedValue>() {
                    @Override
                    public Iterator<NestedValue> iterator() {
                        return new Iterator<NestedValue>() {
                            // element is a non-null list here, so this iterator always yields
                            // exactly once.
                            boolean atEnd = element == null && !returnNullChildren;

                            @Override
                            public boolean hasNext() {
                                return !atEnd;
                            }

                            @Override
                            public NestedValue next() {
                                if (atEnd) {
                                    throw new NoSuchElementException();
                                }
                                atEnd = true;
                                return nestedValue;
                            }

                            @Override
                            public void remove() {
                                throw new UnsupportedOperationException();
                            }
                        };
                    }
                };
            }

            // Return the NestedIterator for the returned set.
            return new NestedIterator(
                (Iterable) element
                , currentPath
                , iterationPath
                , nestedValue
                , returnNullChildren
            );
        } else { // The set was not found.
            // Some non-sequence was found
            // (or the path to the list can not be found).
            nestedValue.values.put(currentPath, element);
        }

        // Return an Iterable containing the single value.
        return new Iterable<NestedValue>() {
            @Override
            public Iterator<NestedValue> iterator() {
                return new Iterator<NestedValue>() {
                    // A one-shot iterator: it yields the shared NestedValue once, or never when
                    // the value found is null and null children are ignored. Each iterator() call
                    // starts a fresh one.
                    boolean atEnd = element == null && !returnNullChildren;

                    @Override
                    public boolean hasNext() {
                        return !atEnd;
                    }

                    @Override
                    public NestedValue next() {
                        if (atEnd) {
                            throw new NoSuchElementException();
                        }
                        atEnd = true;
                        return nestedValue;
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    /**
     * Like getNestedIterator, but used for the elements of a set already
     * being iterated: a list element is stored as a single value instead of
     * being iterated again.
     * @param nestedValue The object to keep track of everything so far.
     * @param currentPath The NestedIterators current page from which to start.
     * @param iterationPath The path to pages.
     * @param element This is a DataMap object, possibly lower than the root
     * object if this method is called recursively.
     * @param returnNullChildren True when null children should be iterated
     * through. False when null children should be ignored.
     * @return Returns an Iterable containing one or more instances of the given
     * NestedValue for every potential set of root values which have the
     * iterationPath attached.
     */
    private static Iterable<NestedValue> getNestedChildIterator(
        NestedValue nestedValue
        , Splitter.Path currentPath
        , Splitter.Path iterationPath
        , Object element
        , boolean returnNullChildren
    ) {
        // The path given is not null and the value at current path value is
        // a DataMap.
        if (iterationPath != null && element instanceof DataMap) {
            // Extend the base record to incorporate this new record.
            nestedValue.values.put(currentPath, element);
            // Move down along the path.
            Splitter.Path nextPath = Splitter.Path.createPath(currentPath, iterationPath.name);
            Splitter.Path nextIterationPath = iterationPath.child;
            Object nextElement = ((DataMap) element).get(iterationPath.name);
            // Deeper levels go back through getNestedIterator, so lists further down the remaining
            // path are still split.
            return getNestedIterator(
                nestedValue
                , nextPath
                , nextIterationPath
                , nextElement
                , returnNullChildren
            );
        } else { // The set was not found.
            // Some non-sequence was found
            // (or the path to the list can not be found).
            nestedValue.values.put(currentPath, element);
        }

        // Return an Iterable containing the single value.
        return new Iterable<NestedValue>() {
            @Override
            public Iterator<NestedValue> iterator() {
                return new Iterator<NestedValue>() {
                    // Nothing is yielded only when the parent element is null and null children
                    // are ignored.
                    boolean atEnd = element == null && !returnNullChildren;
                    @Override
                    public boolean hasNext() {
                        return !atEnd;
                    }

                    @Override
                    public NestedValue next() {
                        if (atEnd) {
                            throw new NoSuchElementException();
                        }
                        atEnd = true;
                        return nestedValue;
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    @Override
    public Iterator<NestedValue> iterator() {
        return new Iterator<NestedValue>() {
            /**
             * This is used to represent the current state of the iterator.
             *
             * 1: Returning the next pages. When this state is ended, return
             * through the parents to the next of the next pages available.
             *
             * 2: Ending previous pages and prepared for new pages. When
             * pages are iterated through, return through and destroy lower
             * levels. When a level can have more entries (has next), do so with
             * that new value.
             */
            int state = 2;

            /**
             * When true, this will make the next call to getNextValue not
             * perform an iteration.
             */
            private boolean ahead = true;
            /**
             * True when there is a nextValue to send, false otherwise.
             */
            private boolean hasNext = true;

            // Declared before nextValue because field initializers run in order, and the eager
            // getNextValue call needs state, hasNext and parentHasNext already set.
            private boolean parentHasNext = true;

            /**
             * This represents the start of the loop. This will put the value
             * needed to fill in thisPath into the main values object and pass it
             * to the main iterator.
             */
            private NestedValue nextValue = getNextValue();

            // Advances one step and leaves the result for next() to return. Once the parent is
            // exhausted it returns null and sets hasNext false; before that it always returns the
            // shared NestedValue.
            private NestedValue getNextValue() {
                // Set hasNext to true in case it gets hard to
                // detect when there is no next value.
                hasNext = true;
                switch (state) {
                    case 1: // Returning the next pages.
                        // When the current parent element is used up, every key at or below
                        // thisPath is removed, because isParentOf is an inclusive prefix test. The
                        // next parent element then starts without stale lower-level values, while
                        // keys above thisPath carry forward.
                        if (child.hasNext()) { // There is a next set to return.
                            // Send next. The page to destroy will be given
                            // later.
                            return child.next();
                        } else { // There is no more pages to go through.

                            // Destroy the previous values for the
                            // parent record now that all of the
                            // pages have been iterated through.
                            nestedValue.values.keySet().removeIf(thisPath::isParentOf);

                            // Move to processing parents.
                            state = 2;
                        }
                        // Falls through to look for the next parent.
                    case 2: // Ending previous pages and prepared for new pages.

                        // Parent elements whose child iterator is empty, such as a null element
                        // with null children ignored, are skipped. Once parent.hasNext() returns
                        // false, parentHasNext stays false, so later calls go straight to the end.
                        while (parentHasNext) { // The parent set has more.
                            parentHasNext = parent.hasNext();

                            // This is in a while loop so that children with no more
                            // lower level entries will be ignored.

                            if (parentHasNext) {

                                // The parent nestedValue was retrieved.
                                Object nextParent = parent.next();

                                // Set up the next iterator.
                                child = getNestedChildIterator(nestedValue, thisPath, childPath, nextParent, returnNullChildren).iterator();

                                // There is an element in a lower level.
                                // Move to state one, return values in the children.
                                if (child.hasNext()) {
                                    // Stay in state 1 so the following calls drain the rest of
                                    // this child before the next parent element is taken.
                                    state = 1;
                                    return child.next();
                                }
                            }
                        }

                        // There are no more entries in the parent.
                        hasNext = false;
                        break;
                    // state is only ever 1 or 2.
                    default:
                        break;
                }
                return null;
            }

            @Override
            public boolean hasNext() {
                // Get the next value and signal that a value is ready.
                if (!ahead) {
                    // Prefetching here mutates the shared NestedValue, so a value returned by the
                    // previous next() changes once hasNext() is called. Repeated hasNext() calls
                    // do not advance, because ahead stays true.
                    nextValue = getNextValue();
                    ahead = true;
                }

                return hasNext;
            }

            @Override
            public NestedValue next() {
                // Get the next value and signal that a value is ready.
                if (!ahead) {

                    // Without a preceding hasNext() call, next() advances itself. ahead starts
                    // true because the first value is fetched when the iterator is created.
                    nextValue = getNextValue();

                } else {

                    // Do not advance when hasNext
                    // was called before this method.

                    ahead = false;

                }

                if (!hasNext) {
                    throw new NoSuchElementException();
                }

                return nextValue;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * A NestedValue is the data that corresponds to the path. This is an Object
     * because the expected value can be a sequence or a single value depending
     * on the schema.
     */
    static class NestedValue {
        /**
         * This is a collection of path -> value pairs which are the values at
         * each level of the topmost object.
         */
        Map<Splitter.Path, Object> values = new HashMap<Splitter.Path, Object>();

        /**
         * This will return the value at the given path in this NestedValue or
         * null when the path does not go to a value.
         * @param path The path from which to get the value.
         * @param ignoreInvalidRequests True when invalid requests should be
         * ignored, false when an exception should be thrown.
         * @return Returns the value at the given path or null when this
         * path can not be found and ignoreInvalidRequests is true.
         */
        Object getValue(Splitter.Path path, boolean ignoreInvalidRequests) {
            // Return here to avoid expensive loop below if value at this level is present.
            if(values.containsKey(path)) {
                // A stored null is returned as null here, whatever ignoreInvalidRequests is.
                return values.get(path);
            }

            // Find the nearest registered parent of the requested path.
            // When none is found, the request can not be resolved.
            Splitter.Path parentPath = path.getParent();

            // Walks up one level per step: for /a/b/c it checks /a/b, then /a, then ROOT.
            // getParent of a single-level path returns ROOT.
            while(parentPath != null) { // Move up until path register can be found.
                if(values.containsKey(parentPath)) {
                    break; // The parent path was found.
                }

                // Traverse to parent.
                parentPath = parentPath.getParent();
            }


            if(parentPath != null && values.containsKey(parentPath)) {
                Object object = values.get(parentPath);

                // A null stored at the nearest ancestor makes every path below it null without
                // error. Otherwise the rest of the path is taken relative to that ancestor: /a/b/c
                // under a stored /a continues with /b/c from the map at /a.
                if (object == null) {
                    return null;
                } else if(object instanceof DataMap) { //Get the value in the subcategory.
                    // Return data value corresponding to path in the object map starting under the parent path.

                    // The next child path to retrieve.
                    Splitter.Path nextChildPath = path.getChildAt(parentPath, false);
                    Splitter.Path childPath;
                    DataMap row;

                    // A missing key part way down leaves object null and ends the loop, so null is
                    // returned even when invalid requests are not ignored.
                    while(object != null) { // There are values.
                        if(object instanceof DataMap) { // The object is a map.
                            row = (DataMap)object;

                            // Child path to retrieve and the path for the next record.
                            childPath = nextChildPath;

                            // Obtain the next object.
                            object = row.get(childPath.name);

                            // Obtain the next path to retrieve.
                            // Now containing the child of child below the parent path.
                            nextChildPath = childPath.child;

                            // Is there a child path to get the value of?
                            if(nextChildPath == null) { // There is no next child.
                                // Return the clone of the value retrieved.
                                return row.getClone(childPath.name);
                            }
                        } else if(ignoreInvalidRequests) { // This is invalid, just return null.
                            return null;
                        } else { // Report the failure to the user:
                            // An empty list part way down is treated like a missing value rather
                            // than a type mismatch.
                            if ((object instanceof List) && ((List) object).isEmpty()) {
                                return null;
                            } else {
                                throw new IllegalStateException(
                                        "Expected DataMap, found "
                                                + object.getClass().getName()
                                                + " at " + path.getParent()
                                );
                            }
                        }
                    }
                } else if(ignoreInvalidRequests) { // This is invalid, just return null.
                    // The nearest stored ancestor holds a non-map value, such as a scalar or a
                    // list.
                    return null;
                } else { // Report the failure to the user:
                    throw new IllegalStateException(
                        "Expected DataMap at "
                            + parentPath.toString()
                    );
                }
            }

            return null;
        }
    }
}
