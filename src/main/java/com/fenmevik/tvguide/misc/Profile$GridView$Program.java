/*
 * Holds an XML element together with an optional Image and gives the pair value semantics:
 * equality, hashing and toString all use both fields. The hash is xml's hash times 31 plus image's
 * hash, with 0 used for a missing image.
 */
package com.fenmevik.tvguide.misc;

import core.io.SimpleXML;
import core.media.Image;

import x4.f_2;

public final class Profile$GridView$Program {
   public final SimpleXML xml;
   public final Image image;

   /**
    * xml must be present because hashCode dereferences it; image may be null.
    */
   public Profile$GridView$Program(SimpleXML xml, Image image) {
      f_2.e(xml, "xml");
      this.xml = xml;
      this.image = image;
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof Profile$GridView$Program)) {
         return false;
      }
      Profile$GridView$Program program = (Profile$GridView$Program) o;
      SimpleXML xml = program.xml;
      if (!f_2.a(this.xml, xml)) {
         return false;
      }
      if (!f_2.a(image, program.image)) {
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      int i = xml.hashCode() * 31;
      Image image = this.image;
      return i + (image == null ? 0 : image.hashCode());
   }

   @Override
   public String toString() {
      return "Program(xml=" + xml + ", image=" + image + ")";
   }
}
