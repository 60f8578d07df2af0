-- MySQL-dialect schema (MariaDB) of the tables that the ktel code reads and writes.
-- Create the database first, then: mysql -u USER -p DBNAME < src/main/resources/ktel_schema.sql

-- Vehicle tracking (KtelTrackingServer, KmlExportUtil, VehicleGpsCoords).
CREATE TABLE IF NOT EXISTS vehicle (
  id INT NOT NULL PRIMARY KEY,
  code VARCHAR(32) NOT NULL,
  name VARCHAR(255) NOT NULL DEFAULT '',
  driverId INT NOT NULL DEFAULT 0,
  groupId INT NOT NULL DEFAULT 0,
  sortOrder INT NOT NULL DEFAULT 0,
  edra INT NOT NULL DEFAULT 0,
  branchId INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS vehicle_gpscoords (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  vehicleId INT NOT NULL,
  valid TINYINT(1) NOT NULL,
  lat DOUBLE NOT NULL,
  lon DOUBLE NOT NULL,
  gpsTime DATETIME NULL,
  timeTaken DATETIME NOT NULL,
  timeReceived DATETIME NULL,
  altitude INT NOT NULL DEFAULT 0,
  direction INT NOT NULL DEFAULT 0,
  speedInKmh INT NOT NULL DEFAULT 0,
  satellites INT NOT NULL DEFAULT 0,
  hdop INT NOT NULL DEFAULT 0,
  KEY vehicle_time (vehicleId, timeTaken)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS vehicle_gpscoords_latest_valid (
  vehicleId INT NOT NULL PRIMARY KEY,
  valid TINYINT(1) NOT NULL,
  lat DOUBLE NOT NULL,
  lon DOUBLE NOT NULL,
  gpsTime DATETIME NULL,
  timeTaken DATETIME NOT NULL,
  timeReceived DATETIME NULL,
  altitude INT NOT NULL DEFAULT 0,
  direction INT NOT NULL DEFAULT 0,
  speedInKmh INT NOT NULL DEFAULT 0,
  satellites INT NOT NULL DEFAULT 0,
  hdop INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- Duties: seasons with bundles and their tasks; daily duties with their tasks.
CREATE TABLE IF NOT EXISTS season (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  groupId INT NOT NULL,
  code VARCHAR(64) NOT NULL DEFAULT '',
  name VARCHAR(255) NOT NULL DEFAULT '',
  startDate DATE NOT NULL,
  endDate DATE NOT NULL,
  isValid TINYINT(1) NOT NULL DEFAULT 1,
  isFresh TINYINT(1) NOT NULL DEFAULT 1
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS season_bundle (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  seasonId INT NOT NULL,
  dayOfWeekFromSunday INT NOT NULL,
  code VARCHAR(64) NOT NULL DEFAULT '',
  name VARCHAR(255) NOT NULL DEFAULT '',
  KEY seasonId (seasonId)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS season_bundle_task (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  bundleId INT NOT NULL,
  description VARCHAR(255) NOT NULL DEFAULT '',
  timeOfDayInMinutes INT NOT NULL,
  durationInMinutes INT NOT NULL,
  isNonCountable TINYINT(1) NOT NULL DEFAULT 0,
  realDist DOUBLE NOT NULL DEFAULT 0,
  pseudoDist DOUBLE NOT NULL DEFAULT 0,
  isRide TINYINT(1) NOT NULL DEFAULT 0,
  routeId INT NOT NULL DEFAULT 0,
  extraMoney DOUBLE NOT NULL DEFAULT 0,
  withIssuer TINYINT(1) NOT NULL DEFAULT 0,
  otherTaskTypeId INT NOT NULL DEFAULT 0,
  KEY bundleId (bundleId)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS daily_duty (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  date DATE NOT NULL,
  vehicleId INT NOT NULL,
  driverId INT NOT NULL,
  referencedBundleId INT NOT NULL DEFAULT 0,
  code VARCHAR(64) NOT NULL DEFAULT '',
  name VARCHAR(255) NOT NULL DEFAULT '',
  isOriginalPlan TINYINT(1) NOT NULL DEFAULT 0,
  isChange TINYINT(1) NOT NULL DEFAULT 0,
  isCharge TINYINT(1) NOT NULL DEFAULT 0,
  KEY date_pair (date, vehicleId, driverId)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS daily_duty_task (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  dailyDutyId INT NOT NULL,
  referencedBundleTaskId INT NOT NULL DEFAULT 0,
  issuerId INT NOT NULL DEFAULT 0,
  description VARCHAR(255) NOT NULL DEFAULT '',
  realTimeOfDayInMinutes INT NOT NULL,
  realDurationInMinutes INT NOT NULL,
  isNonCountable TINYINT(1) NOT NULL DEFAULT 0,
  realDist DOUBLE NOT NULL DEFAULT 0,
  pseudoDist DOUBLE NOT NULL DEFAULT 0,
  isRide TINYINT(1) NOT NULL DEFAULT 0,
  routeId INT NOT NULL DEFAULT 0,
  extraMoney DOUBLE NOT NULL DEFAULT 0,
  otherTaskTypeId INT NOT NULL DEFAULT 0,
  KEY dailyDutyId (dailyDutyId)
) DEFAULT CHARSET=utf8mb4;

-- Routes, their points and the features of the points.
CREATE TABLE IF NOT EXISTS route (
  id INT NOT NULL PRIMARY KEY,
  code VARCHAR(64) NOT NULL DEFAULT '',
  name VARCHAR(255) NOT NULL DEFAULT '',
  description VARCHAR(255) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS route_point (
  id INT NOT NULL PRIMARY KEY,
  name VARCHAR(255) NOT NULL DEFAULT '',
  lat DOUBLE NOT NULL DEFAULT 0,
  lon DOUBLE NOT NULL DEFAULT 0,
  isNode TINYINT(1) NOT NULL DEFAULT 0,
  isStop TINYINT(1) NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS route_to_point (
  routeId INT NOT NULL,
  pointId INT NOT NULL,
  sortOrder INT NOT NULL,
  KEY routeId (routeId)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS route_segment (
  fromNodeId INT NOT NULL,
  toNodeId INT NOT NULL,
  realDist DOUBLE NOT NULL DEFAULT 0,
  pseudoDist DOUBLE NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS route_passing (
  routeId INT NOT NULL,
  pointId INT NOT NULL,
  resultRouteId INT NOT NULL,
  resultArrivalRouteId INT NOT NULL,
  timeShiftInMin INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS route_point_feature (
  pointId INT NOT NULL,
  featureId INT NOT NULL,
  branchId INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ticket_price_feature (
  departureBusStopId INT NOT NULL,
  destinationBusStopId INT NOT NULL,
  kmInsideGreece DOUBLE NOT NULL DEFAULT 0,
  kmOutsideGreece DOUBLE NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- Vehicle areas, groups and sectors, the personnel and vehicle temperatures.

CREATE TABLE IF NOT EXISTS vehicle_area (
  id INT NOT NULL PRIMARY KEY,
  sectorId INT NOT NULL DEFAULT 0,
  code VARCHAR(64) NOT NULL DEFAULT '',
  name VARCHAR(255) NOT NULL DEFAULT '',
  description VARCHAR(255) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS vehicle_group (
  id INT NOT NULL PRIMARY KEY,
  code VARCHAR(64) NOT NULL DEFAULT '',
  name VARCHAR(255) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS vehicle_sector (
  id INT NOT NULL PRIMARY KEY,
  code VARCHAR(64) NOT NULL DEFAULT '',
  name VARCHAR(255) NOT NULL DEFAULT '',
  description VARCHAR(255) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS personnel (
  id INT NOT NULL PRIMARY KEY,
  name VARCHAR(255) NOT NULL DEFAULT '',
  loginName VARCHAR(64) NOT NULL DEFAULT '',
  encryptedPassword VARCHAR(255) NOT NULL DEFAULT '',
  groupId INT NOT NULL DEFAULT 0,
  isDriver TINYINT(1) NOT NULL DEFAULT 0,
  isIssuer TINYINT(1) NOT NULL DEFAULT 0,
  isInspector TINYINT(1) NOT NULL DEFAULT 0,
  isStationMaster TINYINT(1) NOT NULL DEFAULT 0,
  isBooker TINYINT(1) NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS vehicle_temperature (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  vehicleId INT NOT NULL,
  time DATETIME NOT NULL,
  temperature DOUBLE NOT NULL
) DEFAULT CHARSET=utf8mb4;

-- Station boards: announcements of points, departures and arrivals of routes.
CREATE TABLE IF NOT EXISTS announcement (
  id INT NOT NULL PRIMARY KEY,
  name VARCHAR(255) NOT NULL DEFAULT '',
  lat DOUBLE NOT NULL DEFAULT 0,
  lon DOUBLE NOT NULL DEFAULT 0,
  distanceInMeters INT NOT NULL DEFAULT 0,
  maxSpanInMinutes INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS announcement_departure (
  routeId INT NOT NULL,
  visualMsg_el VARCHAR(255) NOT NULL DEFAULT '',
  platform VARCHAR(32) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS announcement_arrival LIKE announcement_departure;

-- Car PC data: rides, their instances and the bus stops of routes, each with a copy in memory.
CREATE TABLE IF NOT EXISTS ride (
  id INT NOT NULL PRIMARY KEY,
  routeId INT NOT NULL,
  timeOfDayInMinutes INT NOT NULL,
  durationInMinutes INT NOT NULL,
  dayOfWeekFromSunday INT NOT NULL,
  withExtraIssuer TINYINT(1) NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ride_instance (
  id INT NOT NULL PRIMARY KEY,
  rideId INT NOT NULL,
  vehicleId INT NOT NULL,
  driverId INT NOT NULL,
  issuerId INT NOT NULL,
  time DATETIME NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS route_busstop (
  pointId INT NOT NULL,
  routeId INT NOT NULL,
  name VARCHAR(255) NOT NULL DEFAULT '',
  lat DOUBLE NOT NULL DEFAULT 0,
  lon DOUBLE NOT NULL DEFAULT 0,
  sortOrder INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS route_mem LIKE route;
CREATE TABLE IF NOT EXISTS ride_mem LIKE ride;
CREATE TABLE IF NOT EXISTS ride_instance_mem LIKE ride_instance;
CREATE TABLE IF NOT EXISTS route_busstop_mem LIKE route_busstop;

-- Tickets and their prices.
CREATE TABLE IF NOT EXISTS ticket (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  vehicleId INT NOT NULL,
  serialNumber INT NOT NULL,
  issuerId INT NOT NULL,
  departureBusStopId INT NOT NULL,
  destinationBusStopId INT NOT NULL,
  timeIssued DATETIME NOT NULL,
  timeDeparture DATETIME NOT NULL,
  type INT NOT NULL DEFAULT 0,
  price DOUBLE NOT NULL DEFAULT 0,
  voucherStringCode VARCHAR(255) NOT NULL DEFAULT '',
  issuerSignature VARCHAR(255) NOT NULL DEFAULT '',
  rideInstanceId INT NOT NULL DEFAULT 0,
  rideId INT NOT NULL DEFAULT 0,
  routeId INT NOT NULL DEFAULT 0,
  discount INT NOT NULL DEFAULT 0,
  seatNumber INT NOT NULL DEFAULT 0,
  issuingVehicleId INT NOT NULL DEFAULT 0,
  abroad TINYINT(1) NOT NULL DEFAULT 0,
  branchId INT NOT NULL DEFAULT 0,
  priceSubjectToVat DOUBLE NOT NULL DEFAULT 0,
  priceNotSubjectToVat DOUBLE NOT NULL DEFAULT 0,
  vat DOUBLE NOT NULL DEFAULT 0,
  vatPercentage DOUBLE NOT NULL DEFAULT 0,
  KEY ticket_key (serialNumber, issuerId, timeIssued)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ticket_log LIKE ticket;
CREATE TABLE IF NOT EXISTS ticket_booked LIKE ticket;

CREATE TABLE IF NOT EXISTS ticket_price (
  departureBusStopId INT NOT NULL,
  destinationBusStopId INT NOT NULL,
  price1 DOUBLE NOT NULL DEFAULT 0,
  price2 DOUBLE NOT NULL DEFAULT 0,
  price3 DOUBLE NOT NULL DEFAULT 0,
  price4 DOUBLE NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ticket_price_return LIKE ticket_price;

CREATE TABLE IF NOT EXISTS ticket_price_special (
  departureBusStopId INT NOT NULL,
  destinationBusStopId INT NOT NULL,
  price1 DOUBLE NOT NULL DEFAULT 0,
  price2 DOUBLE NOT NULL DEFAULT 0,
  price3 DOUBLE NOT NULL DEFAULT 0,
  price4 DOUBLE NOT NULL DEFAULT 0,
  returnPrice1 DOUBLE NOT NULL DEFAULT 0,
  returnPrice2 DOUBLE NOT NULL DEFAULT 0,
  returnPrice3 DOUBLE NOT NULL DEFAULT 0,
  returnPrice4 DOUBLE NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- Parcels.
CREATE TABLE IF NOT EXISTS parcel (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  isSettled TINYINT(1) NOT NULL DEFAULT 0,
  settlementId INT NOT NULL DEFAULT 0,
  vehicleId INT NOT NULL,
  serialNumber INT NOT NULL,
  issuerId INT NOT NULL,
  issuingVehicleId INT NOT NULL DEFAULT 0,
  issuingStationId INT NOT NULL DEFAULT 0,
  departureBusStopId INT NOT NULL,
  destinationBusStopId INT NOT NULL,
  finalDestinationBusStopId INT NOT NULL DEFAULT 0,
  timeIssued DATETIME NOT NULL,
  timeDeparture DATETIME NOT NULL,
  timeBoarding DATETIME NOT NULL,
  currentPointId INT NOT NULL DEFAULT 0,
  isDelivered TINYINT(1) NOT NULL DEFAULT 0,
  timeDelivered DATETIME NOT NULL,
  isEscorted TINYINT(1) NOT NULL DEFAULT 0,
  type INT NOT NULL DEFAULT 0,
  discount INT NOT NULL DEFAULT 0,
  weight DOUBLE NOT NULL DEFAULT 0,
  volume DOUBLE NOT NULL DEFAULT 0,
  isCtrs TINYINT(1) NOT NULL DEFAULT 0,
  price DOUBLE NOT NULL DEFAULT 0,
  priceSubjectToVat DOUBLE NOT NULL DEFAULT 0,
  priceNotSubjectToVat DOUBLE NOT NULL DEFAULT 0,
  vat DOUBLE NOT NULL DEFAULT 0,
  vatPercentage DOUBLE NOT NULL DEFAULT 0,
  invoiceRange VARCHAR(64) NOT NULL DEFAULT '',
  invoiceNumber INT NOT NULL DEFAULT 0,
  paymentType INT NOT NULL DEFAULT 0,
  voucherStringCode VARCHAR(255) NOT NULL DEFAULT '',
  issuerSignature VARCHAR(255) NOT NULL DEFAULT '',
  routeId INT NOT NULL DEFAULT 0,
  rackName VARCHAR(64) NOT NULL DEFAULT '',
  senderId INT NOT NULL DEFAULT 0,
  senderCode VARCHAR(64) NOT NULL DEFAULT '',
  senderName VARCHAR(255) NOT NULL DEFAULT '',
  senderAddress VARCHAR(255) NOT NULL DEFAULT '',
  senderVoicePhone VARCHAR(64) NOT NULL DEFAULT '',
  senderSmsPhone VARCHAR(64) NOT NULL DEFAULT '',
  senderEmail VARCHAR(255) NOT NULL DEFAULT '',
  recipientId INT NOT NULL DEFAULT 0,
  recipientCode VARCHAR(64) NOT NULL DEFAULT '',
  recipientName VARCHAR(255) NOT NULL DEFAULT '',
  recipientAddress VARCHAR(255) NOT NULL DEFAULT '',
  recipientVoicePhone VARCHAR(64) NOT NULL DEFAULT '',
  recipientSmsPhone VARCHAR(64) NOT NULL DEFAULT '',
  recipientEmail VARCHAR(255) NOT NULL DEFAULT '',
  comments VARCHAR(1024) NOT NULL DEFAULT '',
  KEY parcel_key (serialNumber, issuerId, timeIssued)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS parcel_log LIKE parcel;

-- Settings and the log of application starts.
CREATE TABLE IF NOT EXISTS property (
  `key` VARCHAR(128) NOT NULL PRIMARY KEY,
  `value` VARCHAR(1024) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS application_log (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  applicationName VARCHAR(128) NOT NULL,
  applicationVersion VARCHAR(64) NOT NULL,
  dbUser VARCHAR(128) NOT NULL,
  personnelId INT NOT NULL DEFAULT 0,
  workstationDescription VARCHAR(255) NOT NULL DEFAULT '',
  time DATETIME NOT NULL
) DEFAULT CHARSET=utf8mb4;
