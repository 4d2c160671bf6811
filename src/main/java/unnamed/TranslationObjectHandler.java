/*
 * Builds a TranslationSet for each translation element and attaches it to the object that encloses
 * it. The constructor registers this one handler with XmlDialogs for each translation element
 * name. During creation, create pops the enclosing object off the shared stack, tests its type in
 * a fixed order, and picks the target field or setter from the element name. Unmatched
 * combinations are reported through Logger2 instead of thrown, and the new set is returned in
 * every case.
 */
package unnamed;

import java.util.Properties;
import java.util.Stack;

/**
 * Erzeugt Translation-Objekte und hängt sie an das Elternelement vom Stack.
 */
public final class TranslationObjectHandler implements unnamed.ObjectFactory {
  public TranslationObjectHandler()
  {
    // Each instance registers itself for all 27 element names, so every one of them is handled by
    // the same create method below.
    unnamed.XmlDialogs.registerCreator("TitleTranslation", this);
    unnamed.XmlDialogs.registerCreator("TopicTranslation", this);
    unnamed.XmlDialogs.registerCreator("ChangesTranslation", this);
    unnamed.XmlDialogs.registerCreator("KeywordsTranslation", this);
    unnamed.XmlDialogs.registerCreator("LongTextTranslation", this);
    unnamed.XmlDialogs.registerCreator("ShortTextTranslation", this);
    unnamed.XmlDialogs.registerCreator("NameTranslation", this);
    unnamed.XmlDialogs.registerCreator("AimTranslation", this);
    unnamed.XmlDialogs.registerCreator("DescriptionTranslation", this);
    unnamed.XmlDialogs.registerCreator("Additional1Translation", this);
    unnamed.XmlDialogs.registerCreator("Additional2Translation", this);
    unnamed.XmlDialogs.registerCreator("ResponsibleTranslation", this);
    unnamed.XmlDialogs.registerCreator("ExecutionTranslation", this);
    unnamed.XmlDialogs.registerCreator("AssistanceTranslation", this);
    unnamed.XmlDialogs.registerCreator("InformationTranslation", this);
    unnamed.XmlDialogs.registerCreator("CustomerTranslation", this);
    unnamed.XmlDialogs.registerCreator("ValueTranslation", this);
    unnamed.XmlDialogs.registerCreator("AdditonalValueTranslation", this);
    unnamed.XmlDialogs.registerCreator("RiscTranslation", this);
    unnamed.XmlDialogs.registerCreator("RiscLongTranslation", this);
    unnamed.XmlDialogs.registerCreator("PreventionMeasureTranslation", this);
    unnamed.XmlDialogs.registerCreator("PreventionMeasureLongTranslation", this);
    unnamed.XmlDialogs.registerCreator("AdjustmentMeasureTranslation", this);
    unnamed.XmlDialogs.registerCreator("AdjustmentMeasureLongTranslation", this);
    unnamed.XmlDialogs.registerCreator("PathTranslation", this);
    unnamed.XmlDialogs.registerCreator("ApplicationAreaTranslation", this);
    unnamed.XmlDialogs.registerCreator("TranslationObject", this);
  }

  /**
   * Create an object
   */
  public Object create(Stack stack, String elementName, Properties attributes) throws java.lang.InstantiationException
  {
    // Attributes are required even though none of them is read below; a null Properties makes the
    // element fail with InstantiationException.
    if (attributes == null){
      throw new java.lang.InstantiationException("All translationobjects need some attributes !");
    }
    // The parent is popped, not peeked, and is not pushed back, so it stays removed from the stack
    // after this call. An empty stack gives a null parent, which ends in the final error branch.
    Object parent = stack.empty() ? null : stack.pop();
    // A new TranslationSet is created for every element and returned even when no parent field
    // takes it.
    TranslationSet translationSet = new TranslationSet(0);
    // Types are tested in this order, so a parent matching several of them takes the first branch.
    // For example, an IndexedProcessObject, being a LocalizedEntity, lands here.
    if (parent instanceof unnamed.LocalizedEntity){
      if ("ShortTextTranslation".equals(elementName)){
        ((unnamed.LocalizedEntity)parent).shortTextBinaryData = translationSet;
      } else if ("LongTextTranslation".equals(elementName)){
        ((unnamed.LocalizedEntity)parent).longTextBinaryData = translationSet;
      } else {
       // Unknown names are only reported through Logger2; the set is still returned but is not
       // attached to the parent.
       Logger2.getInstance().reportError("unknown translation object for an abstract process-object: "+elementName, 4);
      }
    } else if (parent instanceof unnamed.Activity){
      // The name translation is stored directly in the field, while the other activity
      // translations go through setters.
      if ("NameTranslation".equals(elementName)){
        ((unnamed.Activity)parent).nameTranslation = translationSet;
      } else
      if ("AimTranslation".equals(elementName)){
        ((unnamed.Activity)parent).setAimTranslation(translationSet);
      } else
      if ("DescriptionTranslation".equals(elementName)){
        ((unnamed.Activity)parent).setDescriptionTranslation(translationSet);
      } else
      if ("Additional1Translation".equals(elementName)){
        ((unnamed.Activity)parent).setAdditional1Translation(translationSet);
      } else
      if ("Additional2Translation".equals(elementName)){
        ((unnamed.Activity)parent).setAdditional2Translation(translationSet);
      }
      else
      {
       Logger2.getInstance().reportError("unknown translation object for an activity: "+elementName, 4);
      }
    } else if (parent instanceof unnamed.ActivityDocument){
      ((unnamed.ActivityDocument)parent).translation = translationSet;
    } else if (parent instanceof unnamed.ActivityParticipant){
      // Element names are compared exactly with equals, so each must match its registered name
      // character for character to reach its setter.
      if ("ResponsibleTranslation".equals(elementName)){
        ((unnamed.ActivityParticipant)parent).setResponsibleBinaryData(translationSet);
      } else
      if ("ExecutionTranslation".equals(elementName)){
        ((unnamed.ActivityParticipant)parent).setExecutionBinaryData(translationSet);
      } else
      if ("AssistanceTranslation".equals(elementName)){
        ((unnamed.ActivityParticipant)parent).setAssistanceBinaryData(translationSet);
      } else
      if ("InformationTranslation".equals(elementName)){
        ((unnamed.ActivityParticipant)parent).setInformationBinaryData(translationSet);
      } else
      if ("CustomerTranslation".equals(elementName)){
        ((unnamed.ActivityParticipant)parent).setCustomerBinaryData(translationSet);
      } else
      if ("ValueTranslation".equals(elementName)){
        ((unnamed.ActivityParticipant)parent).setValueBinaryData(translationSet);
      } else
      if ("AdditonalValueTranslation".equals(elementName)){
        ((unnamed.ActivityParticipant)parent).setAdditionalValueBinaryData(translationSet);
      } else {
       // For ActivityDocument, DataItem, Transition, FlowLink and Process parents the element name
       // is never checked, so any registered name, TranslationObject included, fills their single
       // translation field.
       Logger2.getInstance().reportError("unknown translation object for an activity-participant: "+elementName, 4);
      }
    } else if (parent instanceof unnamed.DataItem){
      ((unnamed.DataItem)parent).translations = translationSet;
    } else if (parent instanceof unnamed.RiscActivity){
      // Each risk-related name maps one-to-one to its own setter on the RiscActivity.
      if ("RiscTranslation".equals(elementName)){
        ((unnamed.RiscActivity)parent).setRiscTranslation(translationSet);
      } else
      if ("RiscLongTranslation".equals(elementName)){
        ((unnamed.RiscActivity)parent).setRiscLongTranslation(translationSet);
      } else
      if ("PreventionMeasureTranslation".equals(elementName)){
        ((unnamed.RiscActivity)parent).setPreventionMeasureTranslation(translationSet);
      } else
      if ("PreventionMeasureLongTranslation".equals(elementName)){
        ((unnamed.RiscActivity)parent).setPreventionMeasureLongTranslation(translationSet);
      } else
      if ("AdjustmentMeasureTranslation".equals(elementName)){
        ((unnamed.RiscActivity)parent).setAdjustmentMeasureTranslation(translationSet);
      } else
      if ("AdjustmentMeasureLongTranslation".equals(elementName)){
        ((unnamed.RiscActivity)parent).setAdjustmentMeasureLongTranslation(translationSet);
      } else
      {
       Logger2.getInstance().reportError("unknown translation object for an activityrisc: "+elementName, 4);
      }
    } else if (parent instanceof unnamed.Transition){
      ((unnamed.Transition)parent).condition = translationSet;
    } else if (parent instanceof unnamed.DocumentRecord){
      // Title, Topic, Changes and Keywords fill contentFirst through contentFourth, in that order.
      if ("TitleTranslation".equals(elementName)){
        ((unnamed.DocumentRecord)parent).contentFirst = translationSet;
      } else
      if ("TopicTranslation".equals(elementName)){
        ((unnamed.DocumentRecord)parent).contentSecond = translationSet;
      } else
      if ("ChangesTranslation".equals(elementName)){
        ((unnamed.DocumentRecord)parent).contentThird = translationSet;
      } else
      if ("KeywordsTranslation".equals(elementName)){
        ((unnamed.DocumentRecord)parent).contentFourth = translationSet;
      } else
      if ("PathTranslation".equals(elementName)){
        // PathTranslation is stored only for DocumentLink parents; for any other document record
        // it is dropped without a log entry.
        if(parent instanceof unnamed.DocumentLink) {
          ((unnamed.DocumentLink)parent).linked = translationSet;
        }
      } else
      if ("Additional1Translation".equals(elementName) && parent instanceof unnamed.Document2){
        ((unnamed.Document2)parent).additional1Translation = translationSet;
      } else
      if ("Additional2Translation".equals(elementName) && parent instanceof unnamed.Document2){
        ((unnamed.Document2)parent).additional2Translation = translationSet;
      } else
      if ("ApplicationAreaTranslation".equals(elementName)){
        // wird ignoriert
      } else {
       // Additional1Translation or Additional2Translation on a DocumentRecord that is not a
       // Document2 falls through to here and is logged as unknown. ApplicationAreaTranslation
       // never reaches this branch.
       Logger2.getInstance().reportError("unknown translation object for a document: "+elementName, 4);
      }
    } else if (parent instanceof unnamed.FlowLink){
      ((unnamed.FlowLink)parent).attachment = translationSet;
    } else if (parent instanceof unnamed.Process){
      ((unnamed.Process)parent).translation = translationSet;
    } else {
      // Reached both for a null parent and for a parent of any type not tested above.
      Logger2.getInstance().reportError("translation object has no parent for elementname: "+elementName, 4);
    }
    // The set is returned from every branch, so the caller gets it even when it was not attached.
    return translationSet;
  }
}
