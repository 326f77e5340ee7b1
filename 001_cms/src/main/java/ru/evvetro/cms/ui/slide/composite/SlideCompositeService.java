package ru.evvetro.cms.ui.slide.composite;

/**
 * Marker interface of the slide composite service.
 */
public interface SlideCompositeService {

}
