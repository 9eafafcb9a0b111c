/*
 * Holds a field name and an integer type code, with a toString that renders codes 0, 1, 6 and 7 as
 * readable type names.
 */
package com.g1.dcg.server.dataflow.stages.join;

class Field
    {

    private String name;
    private int  type;

    Field ()
        {
            // Defaults to no name and type code 0, which toString shows as String.
            this(null, 0);
        }

    Field (String name, int type)
        {
            this.name = name;
            this.type = type;
        }

    void setType(int type)
        {
            this.type = type;
        }

    int getType()
        {
            return type;
        }

    void setName(String name)
        {
            this.name = name;
        }

    String getName()
        {
            return name;
        }

    @Override

    public String toString()
        {
        String type_name = null;


        // Any other code leaves type_name null, so toString prints type=null; for example code 3
        // gives type=null.
        switch (type) {
            case 0: type_name = "String" ; break;
            case 1: type_name = "int" ; break;

            case 6:
                type_name = "date"; break;

            case 7: type_name = "datetime"; break;


        }

        return "Field{" +
                "name='" + name + '\'' +
                ", type=" + type_name +
                '}';
        }
    }
