package com.g1.dcg.server.dataflow.stages.transformer;

/**
 *  Enum values representing the categories of list transforms
 *  Note that the terms 'parent' and 'list node' are used interchangeably in
 *   the code 
 *
 */           
public enum TransformName
{
  /**
   * Matched by name() against definition names, so renaming a constant changes which definitions
   * are routed to it.
   */
  CreateList, CopyList, SumList, SortList, RenameList
}
//EOF
